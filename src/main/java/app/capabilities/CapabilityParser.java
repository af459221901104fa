/*
 * Turns a device's reported info into a DeviceCapabilities record. parseCapabilities looks up the
 * ModelSpec for the reported model name, then calls one builder for each service the device
 * reports, and each builder fills a fresh features object. The print and scan builders choose by
 * series between values read from DeviceInfo keys and fixed values taken from the ModelSpec. The
 * fax and copy builders read DeviceInfo alone. Shared constant lists such as PaperSizes or
 * ScanSizes are often assigned by reference, and lists that later get appended to are built as new
 * lists first.
 */
package app.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import copy.CopyFeatures;
import device.ColorMode;
import device.DeviceCapabilities;
import device.HorizontalAlignment;
import device.Nation;
import device.PaperSize;
import device.Series;
import device.VerticalAlignment;
import deviceinfo.DeviceInfo;
import fax.FaxFeatures;
import fax.FaxReceiveMode;
import print.Pdl;
import print.PrintFeatures;
import print.PrintSettings;
import print.PrinterType;
import protocol.ScanProfile;
import scan.DocumentSize;
import scan.LongPaperSupport;
import scan.ScanFeatures;
import scan.ScanMode;
import scan.ScanSettings;
import scan.ScanSource;
import scan.ScannerType;

public class CapabilityParser {
    /**
     * Collects each receive mode the device flags, in the fixed order Print, Storage,
     * StoragePrint, Cache, CachePrint. That order matters because the first entry becomes the
     * default when the device sends none.
     */
    private static FaxFeatures buildFaxFeatures(DeviceInfo info, ModelSpec spec) {
        FaxFeatures features = new FaxFeatures();
        features.receive.modes = new ArrayList<>();
        if (info.getBoolean(DeviceInfo.Keys.Fax.ReceiveMode.PRINT)) {
            features.receive.modes.add(FaxReceiveMode.Print);
        }
        if (info.getBoolean(DeviceInfo.Keys.Fax.ReceiveMode.STORAGE)) {
            features.receive.modes.add(FaxReceiveMode.Storage);
        }
        if (info.getBoolean(DeviceInfo.Keys.Fax.ReceiveMode.STORAGE_PRINT)) {
            features.receive.modes.add(FaxReceiveMode.StoragePrint);
        }
        if (info.getBoolean(DeviceInfo.Keys.Fax.ReceiveMode.CACHE)) {
            features.receive.modes.add(FaxReceiveMode.Cache);
        }
        if (info.getBoolean(DeviceInfo.Keys.Fax.ReceiveMode.CACHE_PRINT)) {
            features.receive.modes.add(FaxReceiveMode.CachePrint);
        }
        // A default is set only when at least one mode exists, so a device that reports a default
        // key but no modes leaves defaultMode unset. Example: flags for Storage and Cache with no
        // default key give modes [Storage, Cache] and default Storage.
        if (features.receive.modes.size() > 0) {
            Integer defaultMode = info.getInteger(DeviceInfo.Keys.Fax.DEFAULT_RECEIVE_MODE);
            if (defaultMode != null) {
                features.receive.defaultMode = FaxReceiveMode.fromValue(defaultMode);
            } else {
                features.receive.defaultMode = features.receive.modes.get(0);
            }
        }
        // A missing capacity key leaves whatever value the new FaxFeatures already holds.
        Integer capacity = info.getInteger(DeviceInfo.Keys.Fax.CAPACITY);
        if (capacity != null) {
            features.receive.capacity = capacity;
        }
        return features;
    }

    /**
     * Copy support comes straight from the ENABLED flag, and a missing LEVEL key gives level 0
     * rather than null.
     */
    private static CopyFeatures buildCopyFeatures(DeviceInfo info, ModelSpec spec) {
        CopyFeatures features = new CopyFeatures();
        features.enabled = info.getBoolean(DeviceInfo.Keys.Copy.ENABLED);
        features.level = 0;
        Integer level = info.getInteger(DeviceInfo.Keys.Copy.LEVEL);
        if (level != null) {
            features.level = level;
        }
        return features;
    }

    /**
     * Builds print features along one of two paths chosen by the series. Devices whose series uses
     * device print info are described by DeviceInfo flags, and all others by fixed ModelSpec
     * fields. Both paths then receive the same tray, layout, orientation, margin and scaling
     * lists.
     */
    private static PrintFeatures buildPrintFeatures(DeviceInfo info, ModelSpec spec, Nation nation) {
        Pdl pdl;
        PrintFeatures features = new PrintFeatures();
        features.series = spec.series;
        // On the device path the PDL is chosen by priority: PostScript if flagged, otherwise the
        // common PDL if flagged, otherwise a fixed fallback. The handled flag carries that choice
        // between the three blocks.
        if (features.series.usesDevicePrintInfo()) {
            // The printer type is read before the PDL blocks because the common-PDL branch uses it
            // to pick the inkjet or laser lists.
            features.printerType = PrinterType.fromValue(info.getInteger(DeviceInfo.Keys.Print.PRINTER_TYPE));
            boolean handled = info.getBoolean(DeviceInfo.Keys.Print.PostScript.SUPPORTED);
            if (handled) {
                features.pdl = Pdl.PostScript;
                features.pdls.add(Pdl.PostScript);
                features.settings.paperSizes = PaperSizes.BASIC;
                features.settings.mediaTypes = MediaTypes.LASER;
                features.settings.qualities = PrintQualities.LASER;
                if (info.getBoolean(DeviceInfo.Keys.Print.COLOR)) {
                    features.settings.colorModes = ColorModes.COLOR_AND_MONO;
                } else {
                    features.settings.colorModes = ColorModes.MONO;
                }
            }
            // The page-flip flag only selects which of the two common-PDL values is used; the rest
            // of this branch is the same for both.
            if (!handled && info.getBoolean(DeviceInfo.Keys.Print.CommonPdl.SUPPORTED)) {
                if (info.getBoolean(DeviceInfo.Keys.Print.CommonPdl.AUTO_PAGE_FLIP)) {
                    pdl = Pdl.BrotherCommonPDL_AutoPageFlip;
                } else {
                    pdl = Pdl.BrotherCommonPDL_ManualPageFlip;
                }
                features.pdl = pdl;
                features.pdls.add(features.pdl);
                // A new list is filled here rather than assigning a constant, because regional and
                // device-flagged sizes are appended below and must not change the shared
                // PaperSizes lists. Example: a laser device in Japan that flags A3 gets BASIC,
                // then JAPAN, then A3.
                features.settings.paperSizes = new ArrayList<>();
                if (features.printerType == PrinterType.PRINT_INKJET) {
                    features.settings.paperSizes.addAll(PaperSizes.STANDARD);
                    features.settings.mediaTypes = MediaTypes.INKJET;
                    features.settings.qualities = PrintQualities.INKJET;
                } else {
                    features.settings.paperSizes.addAll(PaperSizes.BASIC);
                    features.settings.mediaTypes = MediaTypes.LASER;
                    features.settings.qualities = PrintQualities.LASER;
                }
                if (nation == Nation.Japan) {
                    features.settings.paperSizes.addAll(PaperSizes.JAPAN);
                } else if (nation == Nation.EastAsia) {
                    features.settings.paperSizes.addAll(PaperSizes.EAST_ASIA);
                }
                // Each large size is appended only when the device flags it, so sizes beyond the
                // base and regional lists come from the device alone.
                if (info.getBoolean(DeviceInfo.Keys.Print.CommonPdl.PaperSize.A3)) {
                    features.settings.paperSizes.add(PaperSize.A3);
                }
                if (info.getBoolean(DeviceInfo.Keys.Print.CommonPdl.PaperSize.B4)) {
                    features.settings.paperSizes.add(PaperSize.B4);
                }
                if (info.getBoolean(DeviceInfo.Keys.Print.CommonPdl.PaperSize.LEDGER)) {
                    features.settings.paperSizes.add(PaperSize.Ledger);
                }
                if (info.getBoolean(DeviceInfo.Keys.Print.CommonPdl.PaperSize.LEGAL)) {
                    features.settings.paperSizes.add(PaperSize.Legal);
                }
                if (info.getBoolean(DeviceInfo.Keys.Print.COLOR)) {
                    features.settings.colorModes = ColorModes.COLOR_AND_MONO;
                } else {
                    features.settings.colorModes = ColorModes.MONO;
                }
                // Marking the case handled stops the fallback block below from overwriting these
                // settings.
                handled = true;
            }
            if (!handled) {
                // Fallback when neither PDL is flagged: the SuperLow4C series is treated as a
                // colour PostScript printer and every other series as a monochrome PCL printer,
                // both with the laser lists.
                if (spec.series == Series.SuperLow4C) {
                    features.pdl = Pdl.PostScript;
                    features.pdls.add(Pdl.PostScript);
                    features.settings.colorModes = ColorModes.COLOR_AND_MONO;
                } else {
                    features.pdl = Pdl.PCL_BrotherMonochrome;
                    features.pdls.add(Pdl.PCL_BrotherMonochrome);
                    features.settings.colorModes = ColorModes.MONO;
                }
                PrintSettings settings = features.settings;
                settings.paperSizes = PaperSizes.BASIC;
                settings.mediaTypes = MediaTypes.LASER;
                settings.qualities = PrintQualities.LASER;
            }
            // Duplex and special modes are read from the device here, whichever PDL branch ran.
            // The model-spec path sets duplex from the spec and never sets special modes.
            if (info.getBoolean(DeviceInfo.Keys.Print.DUPLEX)) {
                features.settings.duplexModes = DuplexModes.WITH_DUPLEX;
            } else {
                features.settings.duplexModes = DuplexModes.SIMPLEX_ONLY;
            }
            if (info.getBoolean(DeviceInfo.Keys.Print.SpecialMode.SUPPORTED)) {
                features.settings.specialModes = SpecialModes.EXTENDED;
            }
        } else {
            // On this path the type and the single PDL come entirely from the ModelSpec, and only
            // the nation and the spec's largest paper size shape the paper list.
            features.printerType = spec.printerType;
            features.pdl = spec.pdl;
            features.pdls.add(features.pdl);
            // A3-capable models start from the A3 lists and add the matching regional A3 list, and
            // all other models use the standard lists. Both are copied into a new ArrayList so the
            // regional additions leave the constants unchanged.
            if (spec.maxPaperSize == PaperSize.A3) {
                features.settings.paperSizes = new ArrayList(PaperSizes.STANDARD_A3);
                if (nation == Nation.Japan) {
                    features.settings.paperSizes.addAll(PaperSizes.JAPAN_A3);
                } else if (nation == Nation.EastAsia) {
                    features.settings.paperSizes.addAll(PaperSizes.EAST_ASIA_A3);
                }
            } else {
                features.settings.paperSizes = new ArrayList(PaperSizes.STANDARD);
                if (nation == Nation.Japan) {
                    features.settings.paperSizes.addAll(PaperSizes.JAPAN);
                } else if (nation == Nation.EastAsia) {
                    features.settings.paperSizes.addAll(PaperSizes.EAST_ASIA);
                }
            }
            PrintSettings settings = features.settings;
            PrinterType printerType = spec.printerType;
            PrinterType inkjet = PrinterType.PRINT_INKJET;
            settings.mediaTypes = printerType == inkjet ? MediaTypes.INKJET : MediaTypes.LASER;
            ModelSpec.ColorSupport printColor = spec.printColor;
            // ColorMono maps to colour and mono, ColorOnly maps to colour alone, and any other
            // value maps to mono.
            settings.colorModes = printColor == ModelSpec.ColorSupport.ColorMono ? ColorModes.COLOR_AND_MONO : printColor == ModelSpec.ColorSupport.ColorOnly ? ColorModes.COLOR : ColorModes.MONO;
            settings.duplexModes = spec.printDuplex == ModelSpec.DuplexSupport.On ? DuplexModes.WITH_DUPLEX : DuplexModes.SIMPLEX_ONLY;
            settings.qualities = printerType == inkjet ? PrintQualities.INKJET : PrintQualities.LASER;
        }
        // Both paths end here, so these lists and the 100-copy limit apply to every printer; the
        // extended special modes set above are kept.
        PrintSettings settings = features.settings;
        settings.trays = Trays.DEFAULT;
        settings.layouts = Layouts.DEFAULT;
        if (settings.specialModes == null) {
            settings.specialModes = SpecialModes.DEFAULT;
        }
        settings.orientations = Orientations.DEFAULT;
        settings.marginOptions = MarginOptions.DEFAULT;
        settings.scalings = Scalings.DEFAULT;
        settings.maxCopies = 100;
        return features;
    }

    /**
     * On the device path, sources, sizes, colour and resolutions come from DeviceInfo, while the
     * option list is still copied from the ModelSpec. Series that don't use device scan info fall
     * through to the spec-only builder at the end.
     */
    private static ScanFeatures buildScanFeatures(DeviceInfo info, ModelSpec spec) {
        if (spec.series.usesDeviceScanInfo()) {
            ScanFeatures features = new ScanFeatures();
            features.protocolMode = ScanProfile.Mode.fromCode(info.getInteger(DeviceInfo.Keys.Scan.PROTOCOL_MODE)).toValue();
            // A device with no known printer type is treated as a standalone document scanner, and
            // any known type makes it a multifunction scanner.
            features.scannerType = PrinterType.fromValue(info.getInteger(DeviceInfo.Keys.Print.PRINTER_TYPE)) == PrinterType.UNKNOWN ? ScannerType.DocumentScanner : ScannerType.MFCScanner;
            features.skipBlankPage = info.getBoolean(DeviceInfo.Keys.Scan.SkipBlank.SUPPORTED);
            features.horizontalAlignment = HorizontalAlignment.LEFT;
            features.verticalAlignment = VerticalAlignment.TOP;
            features.longPaperSupport = info.getBoolean(DeviceInfo.Keys.Scan.LongPaper.SUPPORTED) ? LongPaperSupport.Support863mm : LongPaperSupport.NoSupport;
            features.jpegSupported = true;
            features.autoCrop = info.getBoolean(DeviceInfo.Keys.Scan.AUTO_CROP);
            features.cardScan = false;
            features.multiFeedDetection = info.getBoolean(DeviceInfo.Keys.Scan.MULTI_FEED_DETECTION);
            features.options = new ArrayList<>();
            if (spec.scanOptions != null) {
                features.options.addAll(spec.scanOptions);
            }
            // The maximum starts at A4 and is raised to A3 by any source below that fits A3; later
            // sources never lower it. Example: an A4 flatbed together with an A3 ADF ends at A3.
            features.maxDocumentSize = DocumentSize.A4;
            features.settings.sources = new ArrayList<>();
            // AUTO is always the first source. FB and ADF are appended after it, in that order,
            // only when their sizes are valid.
            features.settings.sources.add(ScanSource.AUTO);
            features.settings.sizesBySource = new HashMap<>();
            Integer flatbedWidth = info.getInteger(DeviceInfo.Keys.Scan.Flatbed.MAX_WIDTH);
            Integer flatbedHeight = info.getInteger(DeviceInfo.Keys.Scan.Flatbed.MAX_HEIGHT);
            // A source counts only when both its maximum width and height are present and
            // positive. Null or zero for either one drops the flatbed entirely.
            if (!(flatbedWidth == null || flatbedWidth.intValue() <= 0 || flatbedHeight == null || flatbedHeight.intValue() <= 0)) {
                features.settings.sources.add(ScanSource.FB);
                if (fitsA3(flatbedWidth.intValue(), flatbedHeight.intValue())) {
                    features.maxDocumentSize = DocumentSize.A3;
                    features.settings.sizesBySource.put(ScanMode.FlatbedScan, ScanSizes.FLATBED_A3);
                } else {
                    features.settings.sizesBySource.put(ScanMode.FlatbedScan, ScanSizes.FLATBED);
                }
            }
            Integer adfWidth = info.getInteger(DeviceInfo.Keys.Scan.Adf.MAX_WIDTH);
            Integer adfHeight = info.getInteger(DeviceInfo.Keys.Scan.Adf.MAX_HEIGHT);
            if (!(adfWidth == null || adfWidth.intValue() <= 0 || adfHeight == null || adfHeight.intValue() <= 0)) {
                features.settings.sources.add(ScanSource.ADF);
                boolean fitsA3 = fitsA3(adfWidth.intValue(), adfHeight.intValue());
                if (fitsA3) {
                    features.maxDocumentSize = DocumentSize.A3;
                }
                Integer minWidth = info.getInteger(DeviceInfo.Keys.Scan.Adf.MIN_WIDTH);
                Integer minHeight = info.getInteger(DeviceInfo.Keys.Scan.Adf.MIN_HEIGHT);
                // The ADF counts as taking small paper only when its reported minimum size is
                // positive and no larger than A6 in both dimensions. A missing or zero minimum
                // counts as not small.
                boolean fitsA6 = minWidth != null && minWidth.intValue() > 0 && minHeight != null && minHeight.intValue() > 0 && fitsA6(minWidth.intValue(), minHeight.intValue());
                features.settings.sizesBySource.put(ScanMode.ADFSimplexScan, selectAdfSizes(fitsA3, fitsA6));
            }
            Integer duplexWidth = info.getInteger(DeviceInfo.Keys.Scan.DuplexAdf.MAX_WIDTH);
            Integer duplexHeight = info.getInteger(DeviceInfo.Keys.Scan.DuplexAdf.MAX_HEIGHT);
            // Duplex needs both the DUPLEX flag and a valid duplex size. Otherwise the mode list
            // is simplex only and no duplex size entry is added.
            if (info.getBoolean(DeviceInfo.Keys.Scan.DUPLEX) && duplexWidth != null && duplexWidth.intValue() > 0 && duplexHeight != null && duplexHeight.intValue() > 0) {
                features.settings.duplexModes = DuplexModes.WITH_DUPLEX;
                boolean duplexFitsA3 = fitsA3(duplexWidth.intValue(), duplexHeight.intValue());
                if (duplexFitsA3) {
                    features.maxDocumentSize = DocumentSize.A3;
                }
                Integer duplexMinWidth = info.getInteger(DeviceInfo.Keys.Scan.Adf.MIN_WIDTH);
                Integer duplexMinHeight = info.getInteger(DeviceInfo.Keys.Scan.Adf.MIN_HEIGHT);
                boolean duplexFitsA6 = duplexMinWidth != null && duplexMinWidth.intValue() > 0 && duplexMinHeight != null && duplexMinHeight.intValue() > 0 && fitsA6(duplexMinWidth.intValue(), duplexMinHeight.intValue());
                features.settings.sizesBySource.put(ScanMode.ADFDuplexScan, selectAdfSizes(duplexFitsA3, duplexFitsA6));
            } else {
                features.settings.duplexModes = DuplexModes.SIMPLEX_ONLY;
            }
            features.settings.colorModes = info.getBoolean(DeviceInfo.Keys.Scan.COLOR) ? ColorModes.COLOR_AND_MONO : ColorModes.MONO;
            features.settings.resolutions = new ArrayList<>();
            features.settings.resolutions.addAll(Resolutions.STANDARD);
            // The high and ultra lists are appended independently after the standard ones, so
            // ultra can be present without high.
            if (info.getBoolean(DeviceInfo.Keys.Scan.HighResolution.SUPPORTED)) {
                features.settings.resolutions.addAll(Resolutions.HIGH);
            }
            if (info.getBoolean(DeviceInfo.Keys.Scan.UltraResolution.SUPPORTED)) {
                features.settings.resolutions.addAll(Resolutions.ULTRA);
            }
            features.settings.formats = ScanFormats.DEFAULT;
            // If no source produced a size entry, a simplex ADF entry with the plain ADF sizes is
            // added and colour is forced to colour and mono, overriding the device's colour flag.
            // In that case the sources list holds only AUTO.
            if (features.settings.sizesBySource.size() == 0) {
                features.settings.sizesBySource.put(ScanMode.ADFSimplexScan, ScanSizes.ADF);
                features.settings.colorModes = ColorModes.COLOR_AND_MONO;
            }
            return features;
        }
        return buildLegacyScanFeatures(spec);
    }

    /**
     * Builds scan features purely from ModelSpec fields, with no DeviceInfo input. Long paper,
     * auto-crop, card scan and multi-feed detection are always off, and protocolMode is left as
     * the new object holds it.
     */
    public static ScanFeatures buildLegacyScanFeatures(ModelSpec spec) {
        List<ColorMode> colorModes;
        ScanFeatures features = new ScanFeatures();
        // Only the ADS series is a document scanner; every other series is an MFC scanner.
        features.scannerType = spec.series == Series.ADS ? ScannerType.DocumentScanner : ScannerType.MFCScanner;
        features.skipBlankPage = spec.skipBlankPage == ModelSpec.SkipBlankSupport.On;
        features.horizontalAlignment = spec.scanAlignment;
        features.verticalAlignment = VerticalAlignment.TOP;
        features.longPaperSupport = LongPaperSupport.NoSupport;
        features.jpegSupported = spec.jpeg == ModelSpec.JpegSupport.On;
        features.autoCrop = false;
        features.cardScan = false;
        features.multiFeedDetection = false;
        features.maxDocumentSize = spec.scanDocumentSize;
        features.options = new ArrayList<>();
        if (spec.scanOptions != null) {
            features.options.addAll(spec.scanOptions);
        }
        features.settings.sizesBySource = new HashMap<>();
        // Document scanners get the small-paper ADF sizes for simplex, plus the same list for
        // duplex when the spec allows duplex, and no flatbed entry.
        if (features.scannerType == ScannerType.DocumentScanner) {
            features.settings.sources = ScanSources.DOCUMENT_SCANNER;
            features.settings.sizesBySource.put(ScanMode.ADFSimplexScan, ScanSizes.ADF_SMALL);
            if (spec.scanDuplex == ModelSpec.DuplexSupport.On) {
                features.settings.sizesBySource.put(ScanMode.ADFDuplexScan, ScanSizes.ADF_SMALL);
            }
        } else {
            features.settings.sources = ScanSources.MFC;
            // MFC models get both flatbed and ADF entries, using the A3 lists when the spec's
            // document size is A3. Duplex reuses the simplex ADF list.
            if (spec.scanDocumentSize == DocumentSize.A3) {
                features.settings.sizesBySource.put(ScanMode.FlatbedScan, ScanSizes.FLATBED_A3);
                features.settings.sizesBySource.put(ScanMode.ADFSimplexScan, ScanSizes.ADF_A3);
                if (spec.scanDuplex == ModelSpec.DuplexSupport.On) {
                    features.settings.sizesBySource.put(ScanMode.ADFDuplexScan, ScanSizes.ADF_A3);
                }
            } else {
                features.settings.sizesBySource.put(ScanMode.FlatbedScan, ScanSizes.FLATBED);
                features.settings.sizesBySource.put(ScanMode.ADFSimplexScan, ScanSizes.ADF);
                if (spec.scanDuplex == ModelSpec.DuplexSupport.On) {
                    features.settings.sizesBySource.put(ScanMode.ADFDuplexScan, ScanSizes.ADF);
                }
            }
        }
        ScanSettings settings = features.settings;
        settings.duplexModes = spec.scanDuplex == ModelSpec.DuplexSupport.On ? DuplexModes.WITH_DUPLEX : DuplexModes.SIMPLEX_ONLY;
        // Only ColorMono yields colour and mono here; every other value, ColorOnly included, maps
        // to mono.
        if (spec.scanColor == ModelSpec.ColorSupport.ColorMono) {
            colorModes = ColorModes.COLOR_AND_MONO;
        } else {
            colorModes = ColorModes.MONO;
        }
        settings.colorModes = colorModes;
        features.settings.resolutions = new ArrayList<>();
        features.settings.resolutions.addAll(Resolutions.STANDARD);
        // Only the high resolutions can be added on this path; there is no ultra tier.
        if (spec.highResolution == ModelSpec.ResolutionSupport.On) {
            features.settings.resolutions.addAll(Resolutions.HIGH);
        }
        features.settings.formats = ScanFormats.DEFAULT;
        return features;
    }

    /**
     * Picks one of four ADF size lists: fitting A3 widens the maximum, and fitting A6 adds the
     * small sizes. Example: fitsA3 false and fitsA6 true gives ADF_SMALL.
     */
    private static List<PaperSize> selectAdfSizes(boolean fitsA3, boolean fitsA6) {
        if (fitsA3) {
            return fitsA6 ? ScanSizes.ADF_A3_SMALL : ScanSizes.ADF_A3;
        }
        return fitsA6 ? ScanSizes.ADF_SMALL : ScanSizes.ADF;
    }

    /**
     * inches × 25.4 × 10 gives tenths of a millimetre, so the device values are compared in 0.1 mm
     * units, as the device reports them. There is 60 units (6 mm) of slack. Example: a width of
     * 11.69 in gives 2969.3, so the threshold is 2909.3.
     */
    private static boolean fitsA3(double width, double height) {
        // Both dimensions must pass. A device that reaches the A3 width threshold but not the A3
        // height minus the slack is not counted as A3.
        return width >= (PaperSize.A3.widthInches * 25.4d * 10.0d) - 60.0d
                && height >= (PaperSize.A3.heightInches * 25.4d * 10.0d) - 60.0d;
    }

    /**
     * Unlike fitsA3, this test has no slack and is an upper bound. Callers pass the device's
     * minimum size, so the check asks whether paper as small as A6 is accepted, in the same
     * tenths-of-a-millimetre units.
     */
    private static boolean fitsA6(double width, double height) {
        return width <= PaperSize.A6.widthInches * 25.4d * 10.0d
                && height <= PaperSize.A6.heightInches * 25.4d * 10.0d;
    }

    /**
     * A null DeviceInfo gives null rather than an empty record.
     */
    public DeviceCapabilities parseCapabilities(DeviceInfo info, Nation deviceNation) {
        if (info == null) {
            return null;
        }
        String modelName = info.getModelName();
        // The spec is looked up once from the reported model name and shared by every builder, so
        // its series decides between the device path and the spec path for both print and scan.
        ModelSpec spec = ModelSpec.forModel(modelName);
        DeviceCapabilities result = new DeviceCapabilities();
        result.nation = deviceNation;
        result.modelName = modelName;
        result.serialNumber = info.getString(DeviceInfo.Keys.SERIAL_NUMBER);
        result.nodeName = info.getString(DeviceInfo.Keys.NODE_NAME);
        // Each service is built only when the device reports it. A service that is not reported
        // leaves its field as the new DeviceCapabilities holds it.
        if (info.supports(DeviceInfo.Service.Print)) {
            result.print = buildPrintFeatures(info, spec, deviceNation);
        }
        if (info.supports(DeviceInfo.Service.Scan)) {
            result.scan = buildScanFeatures(info, spec);
        }
        // Copy features are tied to the Phoenix service rather than to a separate copy service.
        if (info.supports(DeviceInfo.Service.Phoenix)) {
            result.copy = buildCopyFeatures(info, spec);
        }
        if (info.supports(DeviceInfo.Service.Fax)) {
            result.fax = buildFaxFeatures(info, spec);
        }
        return result;
    }
}
