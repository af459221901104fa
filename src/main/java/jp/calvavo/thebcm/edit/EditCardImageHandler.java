/*
 * Drives the back-side card image panel of an edit screen. It binds the layout's views, then
 * starts and binds an image-holding service; if that service holds a pending image, it also starts
 * a clip-processing service whose callback delivers recognition results. A back image comes from
 * the camera, through two chained activities whose results arrive in onActivityResult, or from the
 * scanner, whose file is read in the background and queued as a SCANNER request. Rotation queues a
 * ROTATE request. Results are written into the holder's back image and the shared EditInfo, and
 * updateViews redraws the panel for the current side; initialize must run first and release last.
 */
package jp.calvavo.thebcm.edit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.camera.PreCameraActivity;
import jp.calvavo.thebcm.data.EditInfo;
import jp.calvavo.thebcm.recg.ImageHolderService;
import jp.calvavo.thebcm.recg.ImageProcessActivity;
import jp.calvavo.thebcm.recg.ScanClipService;
import jp.calvavo.thebcm.recg.QueuedTaskService;
import jp.calvavo.thebcm.scanner.ScannerLauncher;

import error.ScannerAppException;

import scan.RecognizeMode;
import scan.RecognizeParams;
import scan.RecognizeRequest;
import scan.RecognizeResult;

public class EditCardImageHandler {

    /**
     * Callbacks to the hosting screen. onNoPendingImage fires when the image holder connects
     * without a pending image, and onError receives failures from file loading, scanning,
     * permissions and queued recognition.
     */
    public interface ResultListener {
        void onNoPendingImage();

        void onError(Exception e);
    }

    private Activity activity;

    private ImageHolderService imageHolder = null;
    private ScanClipService scanClipService = null;
    private String sessionId;

    /**
     * The side the panel shows. It starts on the front, flips on each backside click and moves to
     * the back once a scanned or processed back image is accepted.
     */
    private boolean frontSide = true;

    /**
     * Set while a file read or queued recognition request is in flight and cleared by the matching
     * result or error; isNotReady and isBusy both report it.
     */
    private boolean busy = false;
    /**
     * Copied from initialize. It selects the scanner instead of the camera for loading the back
     * image and picks the load icon.
     */
    private boolean fromScanner = false;
    private boolean controlsVisible = true;

    @BindView(R.id.card_image_controls)
    ViewGroup cardImageControls;

    @BindView(R.id.backside)
    View backsideView;

    @BindView(R.id.side)
    TextView sideView;

    @BindView(R.id.image_menu)
    ViewGroup imageMenu;

    @BindView(R.id.edit_rotate)
    View editRotateView;

    @BindView(R.id.rotate)
    View rotateView;

    @BindView(R.id.delete)
    View deleteView;

    @BindView(R.id.load_image)
    View loadView;

    @BindView(R.id.image)
    jp.calvavo.zli.ZLImageView imageView;

    @BindView(R.id.image_progress)
    View progressView;

    @BindView(R.id.no_image)
    TextView noImageView;

    @BindView(R.id.load_image_icon)
    ImageView loadIconView;

    private ScannerLauncher cardScanner = new ScannerLauncher();

    private BackgroundTask imageLoader = new AsyncTaskRunner();

    private ResultListener resultListener;
    private EditInfo editInfo;

    /**
     * Keeps the image holder reference after binding. The clip service is started and bound only
     * when a pending image exists; otherwise the listener is told, the spinner from initialize
     * stays up, and scanClipService stays null, so isNotReady keeps returning true.
     */
    private ServiceConnection imageHolderConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            imageHolder = ((ImageHolderService.LocalBinder) service).getService();

            if (imageHolder.hasPendingImage()) {
                final Intent intent = new Intent(activity, ScanClipService.class);
                activity.startService(intent);
                // bindService with flags 0 does not create the service, so the startService call
                // just above must come first for the binding to connect.
                activity.bindService(intent, scanClipConnection, 0);
            } else {
                resultListener.onNoPendingImage();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private ServiceConnection scanClipConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scanClipService = ((ScanClipService.LocalBinder) service).getService();
            // The returned session id tags every later enqueue, and release needs it to unregister
            // this callback.
            sessionId = scanClipService.registerCallback(scanCallback);
            // This is the first full redraw, and it also hides the spinner shown since initialize.
            updateViews();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Receives results of requests queued under sessionId and dispatches on the result's mode: a
     * SCANNER result completes a load, while a ROTATE result only replaces the back image in
     * place.
     */
    private QueuedTaskService.ResultCallback<RecognizeResult> scanCallback = new QueuedTaskService.ResultCallback<RecognizeResult>() {

        @Override
        public void onSuccess(RecognizeResult result) {
            if (result.getMode() == RecognizeMode.SCANNER) {
                applyScanResult(result);
            } else if (result.getMode() == RecognizeMode.ROTATE) {
                applyRotatedResult(result);
            }
        }

        @Override
        public void onError(Exception e) {
            busy = false;
            progressView.setVisibility(View.GONE);
            resultListener.onError(e);
        }
    };

    /**
     * Marks the back image as present and changed in EditInfo and switches the panel to the back
     * side. It is called after a scan result and when the image process screen returns without a
     * retake.
     */
    private void finishBackSide() {
        editInfo.setBack(true);
        editInfo.setBackUpdated(true);
        frontSide = false;
        updateViews();
    }

    /**
     * Copies the rotated preview, bitmap, data, clip, thumbnail and rotation into the holder's
     * back image and pushes the bitmap straight into the image view. The EditInfo flags and the
     * shown side are left unchanged.
     */
    private void applyRotatedResult(RecognizeResult result) {
        busy = false;
        progressView.setVisibility(View.GONE);
        getBackImage().setPreview(result.getPreview());
        getBackImage().setBitmap(result.getBitmap());
        getBackImage().setImageData(result.getImageData());
        getBackImage().setClip(result.getClip());
        getBackImage().setThumbnail(result.getThumbnail());
        getBackImage().setRotation(result.getRotation());
        imageView.setBitmap(getBackImage().getBitmap());

    }

    /**
     * Makes the same copy as a rotation, then finishBackSide records the back image as new and
     * redraws the panel.
     */
    private void applyScanResult(RecognizeResult result) {
        busy = false;
        progressView.setVisibility(View.GONE);

        getBackImage().setPreview(result.getPreview());
        getBackImage().setBitmap(result.getBitmap());
        getBackImage().setImageData(result.getImageData());
        getBackImage().setClip(result.getClip());
        getBackImage().setThumbnail(result.getThumbnail());
        getBackImage().setRotation(result.getRotation());
        finishBackSide();
    }

    private void requestRotate() {
        busy = true;
        progressView.setVisibility(View.VISIBLE);
        // Steps the stored rotation by a quarter turn and wraps at a full turn: 0 gives 90, 180
        // gives 270, and 270 gives 360, which becomes 0.
        int rotation = getBackImage().getRotation() + 90;
        if (rotation >= 360) {
            rotation = 0;
        }
        // Only the target angle goes into the request; the reply returns through scanCallback as a
        // ROTATE result.
        final RecognizeRequest request = new RecognizeRequest(RecognizeMode.ROTATE, null, rotation, false);
        scanClipService.enqueue(sessionId, request);
    }

    /**
     * Redraws the panel for the current side from EditInfo. The front always offers the load
     * button and never the image menu. On the back, outside edit mode with a back image present,
     * the menu shows and the load button hides; in edit mode or with no back image, the reverse
     * holds. Edit-rotate appears only in edit mode, and only for a side marked updated.
     */
    private void updateViews() {
        if (frontSide) {
            if (editInfo.isFront()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setBitmap(getFrontImage().getBitmap());
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            noImageView.setVisibility(editInfo.isFront() ? View.GONE : View.VISIBLE);
            noImageView.setText(R.string.no_front_image);
            imageMenu.setVisibility(View.GONE);
            loadView.setVisibility(View.VISIBLE);
            sideView.setText(R.string.load_back);
            editRotateView.setVisibility(editInfo.isEditMode() && editInfo.isFrontUpdated() ? View.VISIBLE : View.GONE);
        } else {
            if (editInfo.isBack()) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setBitmap(getBackImage().getBitmap());
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
            noImageView.setVisibility(editInfo.isBack() ? View.GONE : View.VISIBLE);
            noImageView.setText(R.string.no_back_image);
            imageMenu.setVisibility(editInfo.isEditMode() || !editInfo.isBack() ? View.GONE : View.VISIBLE);
            loadView.setVisibility(!editInfo.isEditMode() && editInfo.isBack() ? View.GONE : View.VISIBLE);
            sideView.setText(R.string.load_back);
            editRotateView.setVisibility(editInfo.isEditMode() && editInfo.isBackUpdated() ? View.VISIBLE : View.GONE);
        }
        progressView.setVisibility(View.GONE);
    }

    /**
     * Uses request code 1; an OK result opens the image process screen from onActivityResult.
     */
    private void startBackCamera() {
        final Intent intent = new Intent(activity, PreCameraActivity.class);
        intent.putExtra("backSide", true);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Uses request code 2; an OK result either restarts the camera on a retake or accepts the back
     * image.
     */
    private void startImageProcess() {
        final Intent intent = new Intent(activity, ImageProcessActivity.class);
        intent.putExtra("backside", true);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Clearing still sets backUpdated, so a removal counts as a change to the back side.
     */
    private void deleteBackImage() {
        getBackImage().clear();
        editInfo.setBack(false);
        editInfo.setBackUpdated(true);
        updateViews();
    }

    /**
     * Reads the whole file into memory on the background runner, then in onSuccess queues it as a
     * SCANNER request at rotation 0, whose result arrives through scanCallback. busy stays set
     * from onStart until that result or an error.
     */
    private void loadImageFile(final String path) {
        imageLoader.execute(new BackgroundTask.TaskCallback() {
            private byte[] imageBytes;

            @Override
            public void onStart() {
                busy = true;
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void run() throws IOException {
                File file = new File(path);

                // The buffer is sized from the file length cast to int.
                imageBytes = new byte[(int) file.length()];

                FileInputStream fis = new FileInputStream(file);
                fis.read(imageBytes);
                fis.close();
            }

            @Override
            public void onSuccess() {
                final RecognizeRequest request = new RecognizeRequest(RecognizeMode.SCANNER,
                        imageBytes, 0, false);
                scanClipService.enqueue(sessionId, request);
            }

            @Override
            public void onError(Exception e) {
                busy = false;
                progressView.setVisibility(View.GONE);
                resultListener.onError(e);
            }
        });
    }

    /**
     * Unregisters the scan callback while the session id is still in use, unbinds whichever
     * services were connected and cancels any pending file read. The started services are not
     * stopped here.
     */
    public void release() {
        if (scanClipService != null) {
            scanClipService.unregisterCallback(sessionId);
        }

        if (imageHolder != null) {
            activity.unbindService(imageHolderConnection);
        }

        if (scanClipService != null) {
            activity.unbindService(scanClipConnection);
        }

        imageLoader.cancel();
    }

    /**
     * Forwards permission results to the scanner launcher; a ScannerAppException goes to the
     * listener instead of reaching the activity.
     */
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        try {
            cardScanner.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (final ScannerAppException e) {
            resultListener.onError(e);
        }
    }

    public void resumeScanner() {
        cardScanner.restorePfuResults();
    }

    @OnClick(R.id.backside)
    public void onBackSideClick() {
        frontSide = !frontSide;
        updateViews();
    }

    @OnClick(R.id.delete)
    public void onDeleteClick() {
        deleteBackImage();
    }

    @OnClick(R.id.edit_rotate)
    public void onEditRotateClick() {
        requestRotate();
    }

    /**
     * Each tap on the image toggles the whole control overlay.
     */
    @OnClick(R.id.image)
    public void onImageClick() {
        if (controlsVisible) {
            cardImageControls.setVisibility(View.GONE);
            controlsVisible = false;
        } else {
            cardImageControls.setVisibility(View.VISIBLE);
            controlsVisible = true;
        }
    }

    @OnClick(R.id.load_image)
    public void onLoadBackImageClick() {
        // The camera or the scanner is chosen by the fromScanner flag passed to initialize(), not by
        // editInfo.
        if (!fromScanner) {
            startBackCamera();
        } else {
            try {
                cardScanner.checkPermissionAndScan();
            } catch (ScannerAppException e) {
                resultListener.onError(e);
            }
        }
    }

    @OnClick(R.id.rotate)
    public void onRotateClick() {
        requestRotate();
    }

    /**
     * imageHolder is null until the holder service connects, so neither image getter may be called
     * earlier.
     */
    public RecognizeParams getBackImage() {
        return imageHolder.getBackImage();
    }

    public EditInfo getEditInfo() {
        return editInfo;
    }

    public RecognizeParams getFrontImage() {
        return imageHolder.getFrontImage();
    }

    /**
     * Returns true until both services are connected, and again while a load or rotation is in
     * flight.
     */
    public boolean isNotReady() {
        return imageHolder == null || scanClipService == null || busy;
    }

    /**
     * Returns true when the result belonged to this panel. The scanner launcher gets the first
     * claim; code 1 is the camera and code 2 the image process screen. Non-OK results for codes 1
     * and 2 fall through and return false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (cardScanner.onActivityResult(requestCode, resultCode, data)) {
            return true;
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            startImageProcess();
            return true;
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // A missing data intent counts as no retake.
            boolean retake = data != null ? data.getBooleanExtra("retake", false) : false;
            if (retake) {
                startBackCamera();
            } else {
                finishBackSide();
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isBusy() {
        return imageHolder == null || scanClipService == null || busy;
    }

    /**
     * The view binding comes first because later lines touch the bound views. A null editInfo
     * yields a new one with the front marked present and the back set from isBacksideActive; a
     * supplied editInfo is used as it is, and isBacksideActive is then ignored.
     */
    public void initialize(Activity activity, EditInfo editInfo, boolean fromScanner, boolean isBacksideActive, ResultListener resultListener) {
        this.activity = activity;
        ButterKnife.bind(this, activity);
        this.resultListener = resultListener;
        this.fromScanner = fromScanner;
        this.editInfo = editInfo != null ? editInfo : new EditInfo();
        if (editInfo == null) {
            this.editInfo.setFront(true);
            this.editInfo.setBack(isBacksideActive);
        }

        imageView.setInitialScaleMode(jp.calvavo.zli.ZLImageView.ScaleMode.FIT_WIDTH);

        // 画像保持サービス
        final Intent intent = new Intent(activity, ImageHolderService.class);
        activity.startService(intent);
        activity.bindService(intent, imageHolderConnection, 0);

        imageView.setVisibility(View.INVISIBLE);
        imageMenu.setVisibility(View.GONE);
        editRotateView.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
        noImageView.setVisibility(View.GONE);
        // Until the clip service connects, only the spinner is visible; updateViews replaces this
        // state.
        progressView.setVisibility(View.VISIBLE);

        loadIconView.setImageResource(fromScanner ? R.drawable.ic_scanner : R.drawable.ic_camera_alt_white_24dp);

        // Only the first scanned path is loaded, and the side reported by the scanner is not used,
        // so a scan always fills the back image.
        cardScanner.init(activity, false, new ScannerLauncher.ScanResultListener() {
            @Override
            public void onFilesScanned(ArrayList<String> results, boolean frontSide) {
                final String path = results.get(0);
                loadImageFile(path);
            }
        });

        imageLoader.onStop();
    }

}
