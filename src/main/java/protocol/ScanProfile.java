/*
 * Non-instantiable holder of the Mode enum, which turns a device's numeric protocol code into a
 * constant and gives that constant's lowercase string form.
 */
package protocol;

/**
 * Scan protocol profile of a device.
 */
public final class ScanProfile {
    private ScanProfile() {
    }

    /**
     * Protocol mode, reported by the device as a code.
     */
    public enum Mode {
        Basic(0, "basic"),
        Extended(1, "extended");

        private final int code;
        private final String value;

        Mode(int code, String value) {
            this.code = code;
            this.value = value;
        }

        /**
         * A missing or unknown code gives Basic.
         */
        public static Mode fromCode(Integer code) {
            if (code != null) {
                for (Mode mode : values()) {
                    // code is unboxed here; 1 gives Extended, while null or any code other than 0
                    // and 1 falls back to Basic, so a caller never gets null.
                    if (mode.code == code) {
                        return mode;
                    }
                }
            }
            return Basic;
        }

        public String toValue() {
            return value;
        }
    }
}
