/*
 * Records whether a scanner's feeder accepts long paper, with no support as the first constant.
 */
package scan;

/**
 * Whether the feeder takes paper longer than the largest standard size (up to 863 mm).
 */
public enum LongPaperSupport {
    NoSupport, Support863mm
}
