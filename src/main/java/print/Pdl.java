/*
 * Names the page description languages a device can be asked to print in.
 */
package print;

/**
 * Page description language a printer accepts.
 */
public enum Pdl {
    PostScript, BrotherCommonPDL_AutoPageFlip, BrotherCommonPDL_ManualPageFlip, PCL_BrotherMonochrome
}
