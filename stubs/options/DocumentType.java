// Stand-in for the Brother scanner SDK (document type of a scan).
package options;

public enum DocumentType {
    BusinessCard
}
