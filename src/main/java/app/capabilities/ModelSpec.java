/*
 * Derives a model's static capabilities from its model name alone. forModel cleans the name and
 * splits it with one regular expression into family, engine letter, number and suffix, and the
 * constructor sets every field from flags computed from those parts. Names that do not match get
 * the capabilities of a plain HL model without engine letter.
 */
package app.capabilities;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static capabilities of a model, read off its model name: the family prefix (ADS-, MFC-, DCP-,
 * HL-), the engine letter (J = inkjet, L = current laser) and the suffix letters of the model
 * number (C = colour, D = duplex). Inkjet numbers starting with 6 are A3 models. Series that report
 * their capabilities use this table only for what the device does not report.
 */
public final class ModelSpec {
    public enum ColorSupport {
        MonoOnly, ColorMono, ColorOnly
    }

    public enum DuplexSupport {
        Off, On
    }

    public enum SkipBlankSupport {
        Off, On
    }

    public enum JpegSupport {
        Off, On
    }

    public enum ResolutionSupport {
        Off, On
    }

    /**
     * Groups: family, an optional single engine letter, the digits, and trailing suffix letters;
     * e.g. "MFC-L3770CDW" gives MFC, L, 3770, CDW.
     */
    private static final Pattern MODEL = Pattern.compile("(ADS|MFC|DCP|HL)-([A-Z]?)(\\d+)([A-Z]*)");

    public final device.Series series;
    public final print.PrinterType printerType;
    public final print.Pdl pdl;
    public final device.PaperSize maxPaperSize;
    public final ColorSupport printColor;
    public final DuplexSupport printDuplex;
    public final List<String> scanOptions;
    public final SkipBlankSupport skipBlankPage;
    public final device.HorizontalAlignment scanAlignment;
    public final JpegSupport jpeg;
    public final scan.DocumentSize scanDocumentSize;
    public final DuplexSupport scanDuplex;
    public final ColorSupport scanColor;
    public final ResolutionSupport highResolution;

    private ModelSpec(String family, String engine, String number, String suffix) {
        boolean documentScanner = family.equals("ADS");
        boolean inkjet = engine.equals("J");
        // Every inkjet counts as colour, whatever its suffix.
        boolean color = inkjet || suffix.contains("C");
        boolean duplex = suffix.contains("D");
        // Example: "DCP-J6545DW" has engine J and number 6545, so it is an A3 model.
        boolean a3 = inkjet && number.startsWith("6");
        if (documentScanner) {
            series = device.Series.ADS;
        } else if (engine.equals("L") && number.startsWith("3")) {
            series = device.Series.SuperLow4C;
        } else if (engine.equals("L") || inkjet) {
            series = device.Series.Standard;
        } else {
            series = device.Series.Legacy;
        }
        // Document scanners have no printer type; otherwise the engine letter picks inkjet or
        // laser.
        printerType = documentScanner ? print.PrinterType.UNKNOWN : inkjet ? print.PrinterType.PRINT_INKJET : print.PrinterType.PRINT_LASER;
        if (inkjet) {
            // For inkjets the duplex suffix alone picks automatic or manual page flipping.
            pdl = duplex ? print.Pdl.BrotherCommonPDL_AutoPageFlip : print.Pdl.BrotherCommonPDL_ManualPageFlip;
        } else {
            // Example: "MFC-L3770CDW" is colour, so PostScript; "HL-1110" is mono, so PCL.
            pdl = color ? print.Pdl.PostScript : print.Pdl.PCL_BrotherMonochrome;
        }
        maxPaperSize = a3 ? device.PaperSize.A3 : device.PaperSize.A4;
        printColor = color ? ColorSupport.ColorMono : ColorSupport.MonoOnly;
        printDuplex = duplex ? DuplexSupport.On : DuplexSupport.Off;
        // Null rather than an empty list for every family but ADS.
        scanOptions = documentScanner ? Arrays.asList("SkipBlankPage", "ContinuousScan") : null;
        skipBlankPage = documentScanner ? SkipBlankSupport.On : SkipBlankSupport.Off;
        scanAlignment = documentScanner ? device.HorizontalAlignment.CENTER : device.HorizontalAlignment.LEFT;
        jpeg = JpegSupport.On;
        scanDocumentSize = a3 ? scan.DocumentSize.A3 : scan.DocumentSize.A4;
        scanDuplex = documentScanner ? DuplexSupport.On : DuplexSupport.Off;
        scanColor = ColorSupport.ColorMono;
        // Only document scanners and inkjets get the high resolution.
        highResolution = documentScanner || inkjet ? ResolutionSupport.On : ResolutionSupport.Off;
    }

    /**
     * A name that does not follow the pattern (or null) gives a legacy monochrome A4 laser.
     * A leading maker name and a trailing " series" are ignored.
     */
    public static ModelSpec forModel(String modelName) {
        // Null becomes an empty string, which fails the match below and gets the fallback.
        String name = modelName == null ? "" : modelName.trim().toUpperCase(Locale.ROOT);
        // Example: "Brother MFC-J497DW series" becomes "MFC-J497DW"; the whole result must match,
        // since matches is used.
        name = name.replaceFirst("^BROTHER\\s+", "").replaceFirst("\\s+SERIES$", "");
        Matcher m = MODEL.matcher(name);
        if (!m.matches()) {
            // Empty engine, number and suffix make a Legacy mono A4 laser with PCL, no duplex and
            // no high resolution.
            return new ModelSpec("HL", "", "", "");
        }
        return new ModelSpec(m.group(1), m.group(2), m.group(3), m.group(4));
    }
}
