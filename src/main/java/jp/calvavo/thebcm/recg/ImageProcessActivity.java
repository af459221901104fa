/*
 * Starts and binds ImageHolderService and ScanClipService. Once both connections have arrived, it
 * takes the stored photo and queues two requests: SOURCE, whose bitmap is shown while the card is
 * cut out, and SCANCLIP, whose result is kept and enables accept. Accepting copies that result
 * into the front or back holder of ImageHolderService; a back image ends the screen, while a front
 * image opens IndividualRecognizeActivity and passes its result on unchanged. Errors from the
 * worker are handed to ErrorHandler with retake as the follow-up action.
 */
package jp.calvavo.thebcm.recg;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import error.ErrorHandler;

import jp.calvavo.thebcm.R;

import scan.RecognizeMode;
import scan.RecognizeParams;
import scan.RecognizeRequest;
import scan.RecognizeResult;

/**
 * Crops the photo just taken to the card and lets the user accept it or take it again. An accepted
 * front goes on to recognition; an accepted back (extra "backside") only fills the back image.
 * Retake returns RESULT_OK with "retake" set, so the caller reopens the camera.
 */
public class ImageProcessActivity extends AppCompatActivity {

    /**
     * Both services are set by their connections, are null until bound, and return to null on
     * disconnect.
     */
    private ImageHolderService imageHolderService = null;
    private ScanClipService scanClipService = null;
    /**
     * The key under which scanClipCallback is registered; each queued request carries it, and the
     * service delivers results only to ids that are still registered.
     */
    private String scanClipTaskId = null;
    private ErrorHandler errorHandler = new ErrorHandler();

    private boolean backside = false;
    /**
     * Makes sure the two requests are queued only once, whichever connection arrives second.
     */
    private boolean started = false;
    /**
     * Set only by a SCANCLIP success; the accept button does nothing until then.
     */
    private RecognizeResult clipResult = null;

    private ImageView previewView;
    private View progressView;
    private Button acceptButton;
    private Button retakeButton;

    private ServiceConnection holderConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            imageHolderService = ((ImageHolderService.LocalBinder) service).getService();
            startProcessIfReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            imageHolderService = null;
        }
    };

    private ServiceConnection scanClipConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scanClipService = ((ScanClipService.LocalBinder) service).getService();
            // The callback is registered before startProcessIfReady can enqueue, so no result is
            // sent to an id that is not yet registered.
            scanClipTaskId = scanClipService.registerCallback(scanClipCallback);
            startProcessIfReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scanClipService = null;
        }
    };

    private QueuedTaskService.ResultCallback<RecognizeResult> scanClipCallback =
            new QueuedTaskService.ResultCallback<RecognizeResult>() {
        @Override
        public void onSuccess(RecognizeResult result) {
            // Results arrive on the service's main-thread handler, so views are updated here
            // directly.
            if (result.getMode() == RecognizeMode.SOURCE) {
                // The whole photo is shown while the card is cut out.
                previewView.setImageBitmap(result.getBitmap());
            } else if (result.getMode() == RecognizeMode.SCANCLIP) {
                clipResult = result;
                previewView.setImageBitmap(result.getBitmap());
                progressView.setVisibility(View.GONE);
                acceptButton.setEnabled(true);
            }
        }

        @Override
        public void onError(Exception e) {
            // The progress indicator is hidden before the error is shown, and retake() is passed
            // as the action, so a failure leads back to the camera.
            progressView.setVisibility(View.GONE);
            errorHandler.showError(ImageProcessActivity.this, e, new Runnable() {
                @Override
                public void run() {
                    retake();
                }
            });
        }
    };

    /**
     * Runs once both services are bound: the photo is decoded (SOURCE), then cut out (SCANCLIP).
     */
    private void startProcessIfReady() {
        if (started || imageHolderService == null || scanClipService == null) {
            return;
        }
        started = true;

        // If no photo is stored, the screen ends as cancelled without queuing anything.
        byte[] jpeg = imageHolderService.getImageData();
        if (jpeg == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // SCANCLIP is queued with null data right after SOURCE; the service's single worker runs
        // the two in this order.
        scanClipService.enqueue(scanClipTaskId, new RecognizeRequest(RecognizeMode.SOURCE, jpeg, 0, true));
        scanClipService.enqueue(scanClipTaskId, new RecognizeRequest(RecognizeMode.SCANCLIP, null, 0, true));
    }

    private void retake() {
        Intent data = new Intent();
        data.putExtra("retake", true);
        setResult(RESULT_OK, data);
        finish();
    }

    private void accept() {
        // Both services are non-null here, because the click handler checks them before calling;
        // the chosen holder is cleared first so nothing from an earlier card remains.
        RecognizeParams holder = backside
                ? imageHolderService.getBackImage() : imageHolderService.getFrontImage();
        holder.clear();
        holder.setPreview(clipResult.getPreview());
        holder.setBitmap(clipResult.getBitmap());
        holder.setImageData(clipResult.getImageData());
        holder.setClip(clipResult.getClip());
        holder.setThumbnail(clipResult.getThumbnail());
        holder.setRotation(clipResult.getRotation());

        if (backside) {
            setResult(RESULT_OK);
            finish();
        } else {
            // The result goes back only after the card was recognized and edited.
            startActivityForResult(new Intent(this, IndividualRecognizeActivity.class), 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_process);

        backside = getIntent().getBooleanExtra("backside", false);

        previewView = findViewById(R.id.process_preview);
        progressView = findViewById(R.id.process_progress);
        acceptButton = findViewById(R.id.process_accept);
        retakeButton = findViewById(R.id.process_retake);

        // The button stays disabled until the SCANCLIP result arrives, and the click handler still
        // checks clipResult and the service before accepting.
        acceptButton.setEnabled(false);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clipResult != null && imageHolderService != null) {
                    accept();
                }
            }
        });
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retake();
            }
        });

        // Both services are started before binding with flag 0, so they outlive this screen.
        Intent holderIntent = new Intent(this, ImageHolderService.class);
        startService(holderIntent);
        bindService(holderIntent, holderConnection, 0);

        Intent scanClipIntent = new Intent(this, ScanClipService.class);
        startService(scanClipIntent);
        bindService(scanClipIntent, scanClipConnection, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to ErrorHandler before the check for request 1.
        errorHandler.handleActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // The recognize screen's result (with userStatus and registered) is handed on.
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // This overrides any earlier result, so backing out always reports cancelled.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The callback is unregistered before unbinding, so results still queued for this screen
        // are discarded by the service and never reach the destroyed views.
        if (scanClipService != null) {
            scanClipService.unregisterCallback(scanClipTaskId);
            unbindService(scanClipConnection);
        }
        if (imageHolderService != null) {
            unbindService(holderConnection);
        }
    }
}
