/*
 * A checked exception without fields; catching ApiException does not catch it.
 */
package api.exception;

public class CardJsonParser extends Exception {
}
