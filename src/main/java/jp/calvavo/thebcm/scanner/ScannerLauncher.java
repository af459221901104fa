/*
 * Launches an external scanner app chosen by the scanner type stored in AppPreferences and
 * delivers the scanned file paths to a ScanResultListener. init() must run first, because it sets
 * the activity, listener, preferences and SCAN_DIR. checkPermissionAndScan() asks for storage
 * permission before dispatching to startScanner(), and onRequestPermissionsResult() resumes after
 * the prompt. Most scanner types return through onActivityResult with request code 3001. The
 * URI-launched type instead returns through handleCallback(), which stores the file list in
 * SharedPreferences, and restorePfuResults() later reads, clears and delivers that list.
 */
package jp.calvavo.thebcm.scanner;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.jpeg.JpegCommentDirectory;
import com.google.gson.Gson;

import app.common.Utils;
import app.db.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.calvavo.thebcm.R;

import error.ScannerAppException;

import canonsdk.CanonIntentUtil;
import canonsdk.CanonScanOptions;

public class ScannerLauncher {
    /**
     * Holds the JSON file list under the key filelist, written by saveFileList() and removed by
     * loadFileList().
     */
    private SharedPreferences prefs;
    private Gson gson = new Gson();
    private Activity activity;
    /**
     * Written into the scan URI as ContinueScan=1 or 0.
     */
    private boolean continuous = true;
    private ScanResultListener listener;
    private AppPreferences deviceSettings;

    /**
     * Computed once when the class loads. Every launcher writes its output here, and
     * handleCallback() accepts only paths inside it.
     */
    public static final String SCAN_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mdc/thebcm/";

    public interface ScanResultListener {
        void onFilesScanned(ArrayList<String> files, boolean isDuplex);
    }

    public ScannerLauncher() {
    }

    public void init(Activity activity, boolean continuous, ScanResultListener listener) {
        this.activity = activity;
        this.continuous = continuous;
        deviceSettings = new AppPreferences(activity);
        this.listener = listener;

        prefs = activity.getSharedPreferences("pfu.xml", Context.MODE_PRIVATE);

        new File(SCAN_DIR).mkdirs();
    }

    /**
     * If permission is already granted the scan starts immediately and can throw
     * ScannerAppException. Otherwise the outcome arrives in onRequestPermissionsResult with code
     * 3002.
     */
    public void checkPermissionAndScan() throws ScannerAppException {
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            startScanner();
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3002);
        }
    }

    /**
     * Non-cancelable, so the user must press OK, which opens the app's settings screen.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.title_permission);
        dialog.setMessage(R.string.message_storage);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.openAppSettings(activity);
            }
        });
        dialog.show();
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) throws ScannerAppException {
        switch (requestCode) {
            case 3002: {
                // An empty grantResults array, as for an interrupted request, is treated as a
                // refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScanner();
                } else {
                    // User refused to grant permission.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // If user has checked "Do not ask again"
                        showPermissionDialog();
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns true when it consumed the result. A non-OK result code returns false, so the caller
     * handles it. Each scanner type reads its files from its own extras. One type takes the duplex
     * flag from an extra, one always reports false, and one always reports true.
     */
    public boolean onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
            String scanner = deviceSettings.getScanner();
            if ("brother".equals(scanner)) {
                ArrayList<String> files = data.getStringArrayListExtra("files");
                boolean duplex = data.getBooleanExtra("duplex", false);
                listener.onFilesScanned(files, duplex);
            } else if ("epson".equals(scanner)) {
                ArrayList<String> files = data.getStringArrayListExtra("FILE_NAME");
                listener.onFilesScanned(files, false);
            } else if ("canon".equals(scanner)) {
                String files[] = CanonIntentUtil.getResultFiles(data);
                ArrayList<String> fileList = new ArrayList<String>();
                for (String file : files) {
                    fileList.add(file);
                }

                // An empty file list calls no listener, but the result still counts as handled.
                if (fileList.size() >= 1) {
                    listener.onFilesScanned(fileList, true);
                }
            }
            return true;
        } else if (requestCode == 3002 && resultCode == Activity.RESULT_OK) {
            CanonScanOptions options = CanonIntentUtil.getScanOptions(data);
            String scanDir = CanonIntentUtil.getSaveDirectory(data);
            startCanonScanRetry(options, scanDir);

            return true;
        }

        return false;
    }

    /**
     * Any scanner type other than the four known values, and a missing target activity, both end
     * in ScannerAppException.
     */
    private void startScanner() throws ScannerAppException {
        String scanner = deviceSettings.getScanner();
        try {
            if ("epson".equals(scanner)) {
                startEpsonScan();
            } else if ("canon".equals(scanner)) {
                startCanonScan();
            } else if ("brother".equals(scanner)) {
                startBrotherScan();
            } else if ("pfu".equals(scanner)) {
                startPfuScan();
            } else {
                // An unknown scanner type and a missing target activity both surface as
                // ScannerAppException.
                throw new ScannerAppException();
            }
        } catch (ActivityNotFoundException e) {
            throw new ScannerAppException();
        }
    }

    /**
     * Sends the output folder and base name along with fixed scan settings. The result comes back
     * under code 3001, and its file list is read from the FILE_NAME extra.
     */
    private void startEpsonScan() {
        Intent scan = new Intent();
        scan.setAction("com.epson.documentscan.scan");
        scan.putExtra("FOLDER_NAME", SCAN_DIR);
        scan.putExtra("FILE_NAME", "src");
        scan.putExtra("DOCUMENT_SIZE", 9);
        scan.putExtra("IMAGE_TYPE", 0);
        scan.putExtra("SIDE", 0);
        scan.putExtra("DPI", 300);
        scan.putExtra("DETECT_DOUBLE_FEED", 1);
        scan.putExtra("SKIP_BLANK_PAGES", 0);

        activity.startActivityForResult(scan, 3001);
    }

    private void startCanonScan() {
        File dir = new File(SCAN_DIR);
        // Deletes everything already in SCAN_DIR before this scan starts. listFiles is null when
        // the directory cannot be read.
        File[] oldFiles = dir.listFiles();
        if (oldFiles != null) {
            for (File file : oldFiles) {
                file.delete();
            }
        }

        Intent intent = new Intent();
        CanonIntentUtil.setSaveDirectory(intent, SCAN_DIR);
        // Passed to the scanner app unchanged as its setting string.
        intent.putExtra("jp.co.canon_elec.cotm.sdk.SettingActivity.setParam",
                "Mode=Color;Size=Auto;Resolution=300dpi;Side=Duplex");

        intent = CanonIntentUtil.createScanIntent(intent);

        activity.startActivityForResult(intent, 3001);
    }

    /**
     * Relaunches with SCAN_DIR as the save directory and no setting string, and without clearing
     * the folder first.
     */
    private void startCanonScanRetry(CanonScanOptions options, String scanDir) {
        Intent intent = new Intent();
        CanonIntentUtil.setSaveDirectory(intent, SCAN_DIR);

        intent = CanonIntentUtil.createScanIntent(intent);

        activity.startActivityForResult(intent, 3001);
    }

    /**
     * Builds a scan URI whose settings are &-joined key=value pairs. It is started with
     * startActivity, so no activity result returns. The scanner app calls the app back through the
     * CallBack scheme, and the resulting URI is parsed by handleCallback().
     */
    private void startPfuScan() {
        StringBuffer sb = new StringBuffer();
        sb.append("scansnap:///Scan");
        sb.append("&Format=2");
        sb.append("&SaveTogether=0");
        sb.append("&ScanningSide=0");
        sb.append("&ColorMode=2");
        sb.append("&ScanMode=3");
        sb.append("&ContinueScan=" + (continuous ? "1" : "0"));
        sb.append("&BlankPageSkip=0");
        sb.append("&ReduceBleedThrough=1");
        sb.append("&FileNameFormat=1");
        sb.append("&PaperSize=0");
        sb.append("&MultiFeedControl=1");
        sb.append("&Compression=3");
        sb.append("&OutMode=2");
        sb.append("&OutPath=" + SCAN_DIR);
        sb.append("&CallBack=thebcm://");

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(sb.toString()));
        activity.startActivity(intent);
    }

    /**
     * Opens an in-app activity that returns the files and duplex extras read in onActivityResult.
     */
    private void startBrotherScan() {
        Intent intent = new Intent(activity, BrotherScannerActivity.class);

        activity.startActivityForResult(intent, 3001);
    }

    public boolean isDummy() {
        boolean dummy = false;
        String scanner = deviceSettings.getScanner();
        if ("dummy".equals(scanner)) {
            dummy = true;
        }
        return dummy;
    }

    /**
     * Delivers at most once per stored list, because loadFileList() removes it. The duplex flag is
     * decided from the first file's JPEG comment.
     */
    public void restorePfuResults() {
        String scanner = deviceSettings.getScanner();
        if ("pfu".equals(scanner)) {
            ArrayList<String> files = loadFileList();

            if (files.size() >= 1) {
                boolean duplex = isIX500(files.get(0));
                listener.onFilesScanned(files, duplex);
            }
        }
    }

    /**
     * Returns true only when the file has a JPEG comment containing the model marker. A missing
     * comment counts as empty, and read or parse errors are logged and return false.
     */
    private boolean isIX500(String src) {
        boolean ix500 = false;
        try {
            JpegCommentDirectory commentDirectory = ImageMetadataReader.readMetadata(new File(src))
                    .getFirstDirectoryOfType(JpegCommentDirectory.class);

            if (commentDirectory != null) {
                String scannerModel = commentDirectory.getString(JpegCommentDirectory.TAG_COMMENT);
                if (scannerModel == null) {
                    scannerModel = "";
                }

                if (scannerModel.contains("#iX500")) {
                    ix500 = true;
                }
            }
        } catch (IOException e) {
            Utils.logError(e);
        } catch (com.drew.imaging.ImageProcessingException e) {
            Utils.logError(e);
        }
        return ix500;
    }

    /**
     * Returns an empty list when nothing is stored. Otherwise it parses the JSON array and removes
     * the key with a synchronous commit, so the same files are not delivered twice.
     */
    private ArrayList<String> loadFileList() {
        ArrayList<String> files = new ArrayList<String>();

        String str = prefs.getString("filelist", null);
        if (str != null) {
            String list[] = gson.fromJson(str, String[].class);
            for (String file : list) {
                files.add(file);
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("filelist");
            editor.commit();
        }

        return files;
    }

    /**
     * Splits the URI on & and each part on =, keeping only the first two segments. A value that
     * itself contains = is therefore cut at that sign, and a repeated key keeps its last value.
     */
    public void handleCallback(Uri uri) {
        // Collects the FileN entries named by FileCount and stores them for restorePfuResults()
        Map<String, String> entries = new HashMap<String, String>();

        String params[] = uri.toString().split("&");
        for (String param : params) {
            String segments[] = param.split("=");
            if (segments.length >= 2) {
                entries.put(segments[0], segments[1]);
            }
        }
        List<String> files = new ArrayList<String>();
        String fileCount = entries.get("FileCount");
        if (fileCount != null) {
            // A non-numeric FileCount makes parseInt throw NumberFormatException out of this
            // method.
            int count = Integer.parseInt(fileCount);
            // Walks File1 through FileCount, skipping names that are absent or point outside
            // SCAN_DIR. For example, FileCount=3 with File2 missing stores two paths.
            for (int i = 1; i <= count; i++) {
                String path = entries.get(String.format("File%d", i));
                if (path != null && isInScanDir(path)) {
                    files.add(path);
                }
            }
        }

        // When no path passes, nothing is written and any earlier stored list stays.
        if (files.size() >= 1) {
            saveFileList(files);
        }
    }

    /**
     * Canonical paths resolve .. and symbolic links. The trailing separator keeps a sibling folder
     * whose name merely starts with the same text from matching. Paths that cannot be resolved are
     * rejected.
     */
    private boolean isInScanDir(String path) {
        try {
            String base = new File(SCAN_DIR).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces any earlier list, and commit writes it synchronously before returning.
     */
    private void saveFileList(List<String> list) {
        String str = gson.toJson(list);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("filelist", str);
        editor.commit();
    }
}
