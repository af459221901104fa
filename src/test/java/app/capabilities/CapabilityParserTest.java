/*
 * Checks that CapabilityParser turns a device's key=value capability report into
 * DeviceCapabilities, and that legacy scan features follow from a model lookup. The parse helper
 * loads the text with java.util.Properties and copies every key into a map for DeviceInfo, so
 * reports can be written as plain lines. One test covers a full report for Japan plus null input;
 * the other covers the document-scanner and MFC branches of buildLegacyScanFeatures.
 */
package app.capabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import device.DeviceCapabilities;
import device.PaperSize;
import deviceinfo.DeviceInfo;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class CapabilityParserTest {
    // What an inkjet A3 MFC reports: print, scan and fax; no copy (Phoenix) service.
    private static final String DOCUMENT = String.join("\n",
            "model_name=MFC-J6930DW",
            "serial_number=E123456",
            "node_name=BRN001",
            "services=Print,Scan,Fax",
            "print.printer_type=1",
            "print.common_pdl=true",
            "print.common_pdl.auto_page_flip=true",
            "print.common_pdl.paper.a3=true",
            "print.color=true",
            "print.duplex=true",
            "print.special_mode=1",
            "scan.flatbed.max_width=2970",
            "scan.flatbed.max_height=4200",
            "scan.adf.max_width=2159",
            "scan.adf.max_height=3556",
            "scan.adf.min_width=1000",
            "scan.adf.min_height=1400",
            "scan.color=true",
            "scan.high_resolution=true",
            "fax.receive.mode.print=true",
            "fax.receive.mode.storage=true",
            "fax.receive.capacity=200");

    private static DeviceInfo parse(String document) throws Exception {
        Properties props = new Properties();
        // Properties splits each line at '=' and keeps the last value when a key repeats.
        props.load(new StringReader(document));
        Map<String, String> values = new HashMap<>();
        for (String key : props.stringPropertyNames()) {
            values.put(key, props.getProperty(key));
        }
        return new DeviceInfo(values);
    }

    @Test
    public void parseCapabilities() throws Exception {
        // Japan is passed as the nation so the region-specific sizes, such as Hagaki, are expected
        // in the paper list.
        DeviceCapabilities caps = new CapabilityParser().parseCapabilities(parse(DOCUMENT), device.Nation.Japan);
        assertEquals("MFC-J6930DW", caps.modelName);
        assertEquals("E123456", caps.serialNumber);
        // auto_page_flip set alongside common_pdl is expected to select the auto-page-flip PDL
        // variant.
        assertEquals(print.Pdl.BrotherCommonPDL_AutoPageFlip, caps.print.pdl);
        assertEquals(print.PrinterType.PRINT_INKJET, caps.print.printerType);
        // base inkjet list, then Japan, then A3 from the flag
        assertTrue(caps.print.settings.paperSizes.containsAll(PaperSizes.STANDARD));
        assertTrue(caps.print.settings.paperSizes.contains(PaperSize.Hagaki));
        // A3 must be the last entry, showing the size taken from the paper flag is appended after
        // the base and national lists.
        assertEquals(PaperSize.A3, caps.print.settings.paperSizes.get(caps.print.settings.paperSizes.size() - 1));
        assertEquals(ColorModes.COLOR_AND_MONO, caps.print.settings.colorModes);
        assertEquals(DuplexModes.WITH_DUPLEX, caps.print.settings.duplexModes);
        assertEquals(SpecialModes.EXTENDED, caps.print.settings.specialModes);
        // The report has no copy count, so the 100 comes from the parser itself.
        assertEquals(100, caps.print.settings.maxCopies);
        // flatbed fits A3, the feeder takes A6 minimum
        assertEquals(scan.ScannerType.MFCScanner, caps.scan.scannerType);
        assertEquals(scan.DocumentSize.A3, caps.scan.maxDocumentSize);
        // Both flatbed and feeder keys are present, so AUTO, FB and ADF are all expected, in that
        // order.
        assertEquals(java.util.Arrays.asList(scan.ScanSource.AUTO, scan.ScanSource.FB, scan.ScanSource.ADF), caps.scan.settings.sources);
        assertEquals(ScanSizes.FLATBED_A3, caps.scan.settings.sizesBySource.get(scan.ScanMode.FlatbedScan));
        assertEquals(ScanSizes.ADF_SMALL, caps.scan.settings.sizesBySource.get(scan.ScanMode.ADFSimplexScan));
        // The report has no scan duplex key, so scanning is expected to stay simplex only.
        assertEquals(DuplexModes.SIMPLEX_ONLY, caps.scan.settings.duplexModes);
        assertEquals(java.util.Arrays.asList(100, 200, 300, 600), caps.scan.settings.resolutions);
        assertEquals(java.util.Arrays.asList(fax.FaxReceiveMode.Print, fax.FaxReceiveMode.Storage), caps.fax.receive.modes);
        assertEquals(fax.FaxReceiveMode.Print, caps.fax.receive.defaultMode);
        assertEquals(200, caps.fax.receive.capacity);
        // The services line names no copy service, so the copy section is expected to be null.
        assertNull(caps.copy);
        // null info and a null nation must give null rather than throw.
        assertNull(new CapabilityParser().parseCapabilities(null, null));
    }

    @Test
    public void buildLegacyScanFeatures() {
        // The first model takes the document-scanner branch: blank-page skip, business-card size
        // for duplex feeder scans, and no flatbed entry.
        scan.ScanFeatures ads = CapabilityParser.buildLegacyScanFeatures(ModelSpec.forModel("ADS-2800W"));
        assertEquals(scan.ScannerType.DocumentScanner, ads.scannerType);
        assertTrue(ads.skipBlankPage);
        assertEquals(ScanSources.DOCUMENT_SCANNER, ads.settings.sources);
        assertTrue(ads.settings.sizesBySource.get(scan.ScanMode.ADFDuplexScan).contains(PaperSize.BusinessCard));
        assertFalse(ads.settings.sizesBySource.containsKey(scan.ScanMode.FlatbedScan));

        // The second model takes the MFC branch: standard flatbed sizes, simplex only and the
        // standard resolution list.
        scan.ScanFeatures mfc = CapabilityParser.buildLegacyScanFeatures(ModelSpec.forModel("MFC-7860DW"));
        assertEquals(scan.ScannerType.MFCScanner, mfc.scannerType);
        assertEquals(ScanSizes.FLATBED, mfc.settings.sizesBySource.get(scan.ScanMode.FlatbedScan));
        assertEquals(DuplexModes.SIMPLEX_ONLY, mfc.settings.duplexModes);
        assertEquals(Resolutions.STANDARD, mfc.settings.resolutions);
    }
}
