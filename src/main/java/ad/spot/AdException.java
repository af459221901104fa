/*
 * Checked exception that carries an AdError describing why an ad operation failed.
 */
package ad.spot;

class AdException extends Exception {
    private AdError errorInfo;

    AdException(AdError errorInfo) {
        this.errorInfo = errorInfo;
    }

    final AdError getErrorInfo() {
        return this.errorInfo;
    }
}
