/*
 * Wraps a copied string map of device-reported values and reads it through typed getters that
 * never throw: every value is trimmed first, a missing key gives null or false, and a malformed
 * number gives null. supports parses the comma-separated service list again on every call. The
 * nested Keys classes only hold the key strings, grouped by their dotted prefix, so each constant
 * reads like a path such as print.common_pdl.paper.a3.
 */
package deviceinfo;

import java.util.HashMap;
import java.util.Map;

/**
 * What a device reports about itself, as key/value pairs (keys in {@link Keys}). The model name is
 * under {@link Keys#MODEL_NAME}, the offered services as a comma-separated list of {@link Service}
 * names under {@link Keys#SERVICES}.
 */
public class DeviceInfo {
    public enum Service {
        Print, Scan, Phoenix, Fax
    }

    /**
     * Only read after construction; every getter goes through getString on this map.
     */
    private final Map<String, String> values;

    public DeviceInfo(Map<String, String> values) {
        // Copies the entries so later changes to the caller's map do not show here; a null map
        // throws NullPointerException.
        this.values = new HashMap<>(values);
    }

    public String getModelName() {
        return getString(Keys.MODEL_NAME);
    }

    public String getString(String key) {
        String value = values.get(key);
        // Trimming here means every typed getter sees the value without surrounding blanks, so "
        // 12 " reads as 12 and " yes" as true; a blank value becomes the empty string, not null.
        return value != null ? value.trim() : null;
    }

    /**
     * "true", "yes", "on" and "1" are true; a missing key is false.
     */
    public boolean getBoolean(String key) {
        String value = getString(key);
        if (value == null) {
            return false;
        }
        // Matching ignores case except for the digit: "YES" and "On" are true, while "2", "0",
        // "false" and the empty string are all false.
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on") || value.equals("1");
    }

    /**
     * Null when the key is missing or its value is not a whole number.
     */
    public Integer getInteger(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            // Integer.valueOf takes an optional sign, so "-3" and "+3" parse; "3.5", "0x10" and
            // values beyond the int range throw and come back as null.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean supports(Service service) {
        // The list is not cached; it is split and scanned on each call.
        String list = getString(Keys.SERVICES);
        if (list == null) {
            return false;
        }
        // Each name is trimmed and compared ignoring case, so "print, SCAN" supports both Print
        // and Scan; an empty list splits into one empty name and matches nothing.
        for (String name : list.split(",")) {
            if (name.trim().equalsIgnoreCase(service.name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds key constants only; the nested classes mirror the dotted prefix of the keys they hold,
     * e.g. Print.CommonPdl.PaperSize.A3 is print.common_pdl.paper.a3.
     */
    public static final class Keys {
        public static final String MODEL_NAME = "model_name";
        public static final String SERIAL_NUMBER = "serial_number";
        public static final String NODE_NAME = "node_name";
        public static final String SERVICES = "services";

        public static final class Fax {
            public static final String DEFAULT_RECEIVE_MODE = "fax.receive.default_mode";
            public static final String CAPACITY = "fax.receive.capacity";

            public static final class ReceiveMode {
                public static final String PRINT = "fax.receive.mode.print";
                public static final String STORAGE = "fax.receive.mode.storage";
                public static final String STORAGE_PRINT = "fax.receive.mode.storage_print";
                public static final String CACHE = "fax.receive.mode.cache";
                public static final String CACHE_PRINT = "fax.receive.mode.cache_print";
            }
        }

        public static final class Copy {
            public static final String ENABLED = "copy.enabled";
            public static final String LEVEL = "copy.level";
        }

        public static final class Print {
            public static final String PRINTER_TYPE = "print.printer_type";
            public static final String COLOR = "print.color";
            public static final String DUPLEX = "print.duplex";

            public static final class PostScript {
                public static final String SUPPORTED = "print.postscript";
            }

            public static final class CommonPdl {
                public static final String SUPPORTED = "print.common_pdl";
                public static final String AUTO_PAGE_FLIP = "print.common_pdl.auto_page_flip";

                public static final class PaperSize {
                    public static final String A3 = "print.common_pdl.paper.a3";
                    public static final String B4 = "print.common_pdl.paper.b4";
                    public static final String LEDGER = "print.common_pdl.paper.ledger";
                    public static final String LEGAL = "print.common_pdl.paper.legal";
                }
            }

            public static final class SpecialMode {
                public static final String SUPPORTED = "print.special_mode";
            }
        }

        public static final class Scan {
            public static final String PROTOCOL_MODE = "scan.protocol_mode";
            public static final String AUTO_CROP = "scan.auto_crop";
            public static final String MULTI_FEED_DETECTION = "scan.multi_feed_detection";
            public static final String DUPLEX = "scan.duplex";
            public static final String COLOR = "scan.color";

            public static final class SkipBlank {
                public static final String SUPPORTED = "scan.skip_blank";
            }

            public static final class LongPaper {
                public static final String SUPPORTED = "scan.long_paper";
            }

            /** Sizes in tenths of a millimetre. */
            public static final class Flatbed {
                /**
                 * For example, 2970 in these keys means 297.0 mm.
                 */
                public static final String MAX_WIDTH = "scan.flatbed.max_width";
                public static final String MAX_HEIGHT = "scan.flatbed.max_height";
            }

            /** Sizes in tenths of a millimetre. */
            public static final class Adf {
                public static final String MAX_WIDTH = "scan.adf.max_width";
                public static final String MAX_HEIGHT = "scan.adf.max_height";
                public static final String MIN_WIDTH = "scan.adf.min_width";
                public static final String MIN_HEIGHT = "scan.adf.min_height";
            }

            /** Sizes in tenths of a millimetre. */
            public static final class DuplexAdf {
                public static final String MAX_WIDTH = "scan.duplex_adf.max_width";
                public static final String MAX_HEIGHT = "scan.duplex_adf.max_height";
            }

            public static final class HighResolution {
                public static final String SUPPORTED = "scan.high_resolution";
            }

            public static final class UltraResolution {
                public static final String SUPPORTED = "scan.ultra_resolution";
            }
        }
    }
}
