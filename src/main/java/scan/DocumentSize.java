/*
 * Names the largest document size a scanner accepts, A4 or A3.
 */
package scan;

/**
 * Largest document a scanner takes.
 */
public enum DocumentSize {
    A4, A3
}
