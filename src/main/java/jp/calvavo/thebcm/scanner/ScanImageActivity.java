/*
 * Shows imported scanner pages in a grid and registers them card by card. onCreate starts and
 * binds three services; once all are connected a clear task runs, and its success imports the
 * scanned files into ScanImageDao and fetches the user's status to build the register-mode dialog.
 * Picking a mode sends the current card's pages to the clip service, and the front page's result
 * opens an individual or shelf recognize screen. When that screen returns OK, the oldest sequence
 * is deleted and the next card is processed until none remain. Every finish path returns RESULT_OK
 * only if some card was registered.
 */
package jp.calvavo.thebcm.scanner;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.LifecycleProtector;
import app.common.PrivacyProtector;
import app.common.Utils;

import api.request.CsrfRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestFactory;
import api.request.UserStatusRequest;

import api.exception.ApiException;
import api.exception.ConflictException;
import api.exception.BadRequestException;
import api.exception.CardException;
import api.exception.LicenseException;
import api.exception.UnauthorizedException;
import api.exception.ForbiddenException;
import api.exception.NotFoundException;

import app.db.AppPreferences;
import app.db.ScanImageDao;
import app.db.ScanImageList;

import error.ErrorHandler;
import app.error.ImageException;

import upload.UploadException;

import app.loader.BitmapCallback;
import app.loader.BitmapLoader;

import scan.RecognizeMode;
import scan.RecognizeRequest;
import scan.RecognizeResult;
import scan.RecognizeTask;

import app.cache.BitmapCache;

import imaging.ImageProcessingException;

import java.net.InetSocketAddress;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.ScanImage;
import jp.calvavo.thebcm.data.UserStatus;
import jp.calvavo.thebcm.recg.ImageHolderService;
import jp.calvavo.thebcm.recg.IndividualRecognizeActivity;
import jp.calvavo.thebcm.recg.ScanClipService;
import jp.calvavo.thebcm.recg.ShelfRecognizeActivity;
import jp.calvavo.thebcm.recg.QueuedTaskService;

import org.json.JSONException;

public class ScanImageActivity extends AppCompatActivity {
    /**
     * Card holding the count text. Hidden while loading and when it would overlap a duplex front
     * page whose menu is open; shown again when the menu hides.
     */
    private View countCard;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ScanImageAdapter adapter;

    private LifecycleProtector sessionTracker = new PrivacyProtector();
    /**
     * Runs every background step in this screen; setLoading drives its progress indicator, and
     * onDestroy cancels it.
     */
    private BackgroundTask asyncTaskRunner = new AsyncTaskRunner();
    private BitmapLoader bitmapLoader;
    private ErrorHandler errorHandler = new ErrorHandler();

    private AppPreferences scannerSettings;
    private ScanImageDao scanImageStore = null;
    /**
     * Current page list. Replaced after each reload or menu edit, and closed in discardScanImages
     * and onDestroy.
     */
    private ScanImageList scanImages = null;
    /**
     * Keyed by image id and told the visible range on each scroll; built with 20 in duplex and 10
     * otherwise.
     */
    private BitmapCache<Long, Bitmap> bitmapCache;

    /**
     * Read from the launch intent only on a fresh start; after a restore it stays the empty list
     * set here.
     */
    private List<String> filePaths = new ArrayList<String>();
    /**
     * Launch flag that selects two grid columns instead of one and the larger bitmap cache, and is
     * passed to the adapter and image menu.
     */
    private boolean duplex = false;

    /**
     * Carries the card ids and the counts shown by updateCountText; passed to both recognize
     * screens and kept in instance state across recreation.
     */
    private RecognizeTask recognizedTask = new RecognizeTask();
    private ClearScanImageService clearScanService = null;
    private ImageHolderService imageHolderService = null;
    private ScanClipService scanClipService = null;
    /**
     * Ids returned by registerCallback; used to enqueue work on each service and to unregister in
     * onDestroy.
     */
    private String clearScanTaskId = null;
    private String scanClipTaskId = null;

    /**
     * Starts true. While true, the back key and options menu do nothing.
     */
    private boolean isLoading = true;
    /**
     * Both set by the register-mode dialog buttons and read when a front result launches the
     * recognize screen.
     */
    private boolean isShelfMode = false;
    private boolean isCorrectRequest = false;
    /**
     * Set once a recognize screen reports a registration; selects RESULT_OK on every finish path
     * and survives recreation.
     */
    private boolean isUpdated = false;
    private ImageMenuController imageMenu = new ImageMenuController();

    private AlertDialog exitDialog;
    private AlertDialog registerDialog;

    /**
     * Each connection stores its service and then calls startRecognizeIfReady; connections can
     * arrive in any order, so only the last of the three gets past its null checks.
     */
    private ServiceConnection clearScanConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            clearScanService = ((ClearScanImageService.LocalBinder)service).getService();
            clearScanTaskId = clearScanService.registerCallback(clearScanCallback);
            startRecognizeIfReady();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    private ServiceConnection holderConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            imageHolderService = ((ImageHolderService.LocalBinder)service).getService();
            startRecognizeIfReady();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    private ServiceConnection scanClipConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            scanClipService = ((ScanClipService.LocalBinder)service).getService();
            scanClipTaskId = scanClipService.registerCallback(scanClipCallback);
            startRecognizeIfReady();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * The import begins only after the clear task succeeds.
     */
    private QueuedTaskService.ResultCallback<Void> clearScanCallback = new QueuedTaskService.ResultCallback<Void>() {
        @Override
        public void onSuccess(Void ignored) {
            loadScanImageList();
        }

        @Override
        public void onError(Exception e) {
        }
    };

    /**
     * Each clip result goes to handleImageResult. On failure, loading ends so the menus respond
     * again.
     */
    private QueuedTaskService.ResultCallback<RecognizeResult> scanClipCallback = new QueuedTaskService.ResultCallback<RecognizeResult>() {
        @Override
        public void onSuccess(RecognizeResult result) {
            handleImageResult(result);
        }

        @Override
        public void onError(Exception e) {
            errorHandler.showError(ScanImageActivity.this, e);
            setLoading(false);
        }
    };

    /**
     * Builds the dialog but does not show it; onOptionsItemSelected shows it from the register
     * item. It is rebuilt whenever a recognize screen returns a fresh status, so the remaining
     * count stays current.
     */
    private void showRegisterModeDialog(final UserStatus status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_register_mode);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing.
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.scanner_reginize_mode, null);

        Button individualButton = layout.findViewById(R.id.individual);
        individualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss first and then start processing the current card with the
                // chosen mode.
                registerDialog.dismiss();
                isShelfMode = false;
                isCorrectRequest = false;
                processCurrentImage();
            }
        });

        final SwitchCompat manpowerSwitch = layout.findViewById(R.id.manpower);
        Button shelfButton = layout.findViewById(R.id.shelf);
        shelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerDialog.dismiss();
                isShelfMode = true;
                // Individual mode always clears the correct request; only shelf mode takes it from
                // the switch.
                isCorrectRequest = manpowerSwitch.isChecked();
                processCurrentImage();
            }
        });

        // Remaining allowance, e.g. correct_service 10 and use_correct_service 3 show 7.
        int count = status.getCorrect_service() - status.getUse_correct_service();
        TextView countView = layout.findViewById(R.id.current_count);
        countView.setText(String.format("%s %d",
                getString(R.string.side_correct_count), count));

        builder.setView(layout);
        registerDialog = builder.create();
    }

    /**
     * Fetches the user status over the HTTP session built from the preferences. On success it
     * builds the register dialog and ends loading, which is what first lets the user act on this
     * screen.
     */
    private void loadUserStatus() {
        asyncTaskRunner.execute(new BackgroundTask.TaskCallback() {
            private UserStatus status = null;
            private MobileLoginExecutor<UserStatus> executor = new MobileLoginExecutor<>();

            @Override
            public void onStart() {
                // do nothing.
            }

            @Override
            public void run() throws ApiException, ConflictException, ForbiddenException, BadRequestException, NotFoundException, CardException, LicenseException, UnauthorizedException, ParseException, JSONException, UploadException {
                // get user status.
                status = executor.execute(scannerSettings.createHttpSession(),
                        new RequestFactory<UserStatus>() {
                            public CsrfRequest<UserStatus> create(InetSocketAddress address, String appVersion, List<String> cookies) {
                                return new UserStatusRequest(address, appVersion, cookies);
                            }
                        });
            }

            @Override
            public void onError(Exception e) {
                // Any failure ends the screen once the error has been shown, returning whether
                // anything was registered so far.
                errorHandler.showError(ScanImageActivity.this, e, new Runnable() {
                    @Override
                    public void run() {
                        setResult(isUpdated ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess() {
                showRegisterModeDialog(status);
                setLoading(false);
            }
        });
    }

    /**
     * Called after a recognize screen returns OK; registered tells which counter to move.
     */
    private void loadScanImages(final boolean registered) {
        asyncTaskRunner.execute(new BackgroundTask.TaskCallback() {
            @Override
            public void onStart() {
                // do nothing.
            }

            @Override
            public void run() throws SQLException {
                // Deleting before listing means the re-read list no longer holds the deleted
                // sequence, so processCurrentImage starts at the next card's pages.
                scanImageStore.deleteOldestSequence();
                scanImages = scanImageStore.listImages();
            }

            @Override
            public void onError(Exception e) {
                errorHandler.showError(ScanImageActivity.this, e, new Runnable() {
                    @Override
                    public void run() {
                        setResult(isUpdated ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess() {
                // With pages left, processing continues automatically; with none left, the screen
                // finishes.
                if (scanImages.size() >= 1) {
                    adapter.setPages(scanImages);
                    adapter.notifyDataSetChanged();
                    imageMenu.hideMenu();
                    // A registered card advances the card number; an unregistered one leaves the
                    // run, so one card fewer is counted.
                    if (registered) {
                        recognizedTask.markRegistered();
                    } else {
                        recognizedTask.markRemoved();
                    }
                    updateCountText();
                    processCurrentImage();
                } else {
                    setResult(isUpdated ? RESULT_OK : RESULT_CANCELED);
                    finish();
                }
            }
        });
    }

    /**
     * Requires all three services, because the clear callback leads to imports and then clip
     * requests that use the holder and clip services.
     */
    private void startRecognizeIfReady() {
        if (clearScanService == null || imageHolderService == null || scanClipService == null) {
            return;
        }

        clearScanService.enqueue(clearScanTaskId, Boolean.FALSE);
    }

    /**
     * Results for the back page only fill the back image. The current page's result fills the
     * front image and opens the recognize screen for the current mode.
     */
    private void handleImageResult(RecognizeResult result) {
        Utils.logDebug("onImageProcessSuccess");

        // Runs for both front and back results, before the holder's images are filled.
        imageHolderService.markBusy();

        // A back-page result only fills the holder's back image and opens nothing.
        if (!result.isCurrentImage()) {
            imageHolderService.getBackImage().setRotation(result.getRotation());
            imageHolderService.getBackImage().setPreview(result.getPreview());
            imageHolderService.getBackImage().setBitmap(result.getBitmap());
            imageHolderService.getBackImage().setImageData(result.getImageData());
            imageHolderService.getBackImage().setClip(result.getClip());
            imageHolderService.getBackImage().setThumbnail(result.getThumbnail());
        } else {
            imageHolderService.getFrontImage().setRotation(result.getRotation());
            imageHolderService.getFrontImage().setPreview(result.getPreview());
            imageHolderService.getFrontImage().setBitmap(result.getBitmap());
            imageHolderService.getFrontImage().setImageData(result.getImageData());
            imageHolderService.getFrontImage().setClip(result.getClip());
            imageHolderService.getFrontImage().setThumbnail(result.getThumbnail());

            Intent intent;
            int requestCode;
            // Request code 1 is the individual screen and 2 the shelf screen; onActivityResult
            // handles both the same way.
            if (!isShelfMode) {
                intent = new Intent(ScanImageActivity.this, IndividualRecognizeActivity.class);
                intent.putExtra("scannerRecognizeTask", recognizedTask);
                requestCode = 1;
            } else {
                intent = new Intent(ScanImageActivity.this, ShelfRecognizeActivity.class);
                intent.putExtra("scannerRecognizeTask", recognizedTask);
                intent.putExtra("correctRequest", isCorrectRequest);
                requestCode = 2;
            }

            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Adapter notifications must run on the main thread, and this is called from the bitmap
     * loader's callback.
     */
    private void refreshItemOnUi(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Needs a non-empty scanImages. Reads the first page and, if the next page shares its
     * sequence, treats it as the same card's back. The card is pairable only when both pages exist
     * and neither is rotated.
     */
    private void processCurrentImage() {
        Utils.logDebug("processImageAsync");

        asyncTaskRunner.execute(new BackgroundTask.TaskCallback() {
            private ScanImage first = null;
            private ScanImage second = null;

            @Override
            public void onStart() {
                setLoading(true);
            }

            @Override
            public void run() throws SQLException {
                // get can throw SQLException, which onError reports before finishing.
                first = scanImages.get(0);
                if (scanImages.size() >= 2) {
                    second = scanImages.get(1);
                }

                first.setEdited(scanImageStore.getEditedBytes(first.getId()));
                recognizedTask.setFirstImageId(first.getId());
                // Reset for each card so a previous card's pairing does not carry over.
                recognizedTask.setPairable(false);

                // A second page from a different sequence belongs to the next card, so its edited
                // bytes and id are left alone.
                if (second != null && first.getSequence() == second.getSequence()) {
                    second.setEdited(scanImageStore.getEditedBytes(second.getId()));
                    recognizedTask.setSecondImageId(second.getId());
                    if (!first.isRotated() && !second.isRotated()) {
                        recognizedTask.setPairable(true);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                errorHandler.showError(ScanImageActivity.this, e, new Runnable() {
                    @Override
                    public void run() {
                        setResult(isUpdated ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess() {
                // run() fills the second page's edited bytes only for a matching sequence, so this
                // sends the back page only for a two-sided card.
                if (second != null && second.getEdited() != null) {
                    RecognizeRequest recognizeRequest = new RecognizeRequest(RecognizeMode.SCANNER, second.getEdited(), 0, false);
                    scanClipService.enqueue(scanClipTaskId, recognizeRequest);
                }

                // The back request is enqueued before this front request (last argument true), so,
                // if the queue runs in order, the back image is in the holder before the front
                // result opens the recognize screen.
                RecognizeRequest recognizeRequest = new RecognizeRequest(RecognizeMode.SCANNER, first.getEdited(), 0, true);
                scanClipService.enqueue(scanClipTaskId, recognizeRequest);
            }
        });
    }

    /**
     * Runs from the exit dialog's OK. Drops every stored page and finishes even when the delete
     * fails.
     */
    private void discardScanImages() {
        asyncTaskRunner.execute(new BackgroundTask.TaskCallback() {
            @Override
            public void onStart() {
                setLoading(true);
            }

            @Override
            public void run() throws SQLException {
                // Loading stops before the list is closed and the store emptied, so pending page
                // loads do not read rows being removed.
                bitmapLoader.stopLoading();

                scanImages.close();
                scanImages = null;
                scanImageStore.deleteAll();
            }

            @Override
            public void onError(Exception e) {
                errorHandler.showError(ScanImageActivity.this, e, new Runnable() {
                    @Override
                    public void run() {
                        setResult(isUpdated ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess() {
                setResult(isUpdated ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Creates the store on the background thread, imports filePaths with the duplex flag, and sets
     * the total to the number of sequences. The user status is fetched only after the pages are
     * shown.
     */
    private void loadScanImageList() {
        asyncTaskRunner.execute(new BackgroundTask.TaskCallback() {
            @Override
            public void onStart() {
                // do nothing.
            }

            @Override
            public void run() throws SQLException, ImageException, ImageProcessingException {
                scanImageStore = new ScanImageDao(ScanImageActivity.this);
                // The third argument is true only for the "pfu" and "canon" scanner settings.
                scanImageStore.importImages(filePaths, duplex,
                        "pfu".equals(scannerSettings.getScanner()) || "canon".equals(scannerSettings.getScanner()));

                scanImages = scanImageStore.listImages();
                recognizedTask.setTotalCount(scanImageStore.countSequences());
            }

            @Override
            public void onError(Exception e) {
                errorHandler.showError(ScanImageActivity.this, e, new Runnable() {
                    @Override
                    public void run() {
                        setResult(isUpdated ? RESULT_OK : RESULT_CANCELED);
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess() {
                adapter.setPages(scanImages);
                adapter.notifyDataSetChanged();
                imageMenu.hideMenu();
                // The menu gets the store only here, after it exists.
                imageMenu.setRepository(scanImageStore);
                updateCountText();
                loadUserStatus();
            }
        });
    }

    /**
     * Queues a page load. When it completes, the item is refreshed, and getBitmap then finds the
     * bitmap in the cache.
     */
    private void requestBitmap(final long id, final int position) {
        Utils.logDebug("requestBitmap position = " + position);
        bitmapLoader.load(new BitmapCallback() {
            private void loadBitmap(long id, final int position) {
                // Skips pages already cached and positions the cache says are not worth loading,
                // for example pages scrolled away since the request.
                if (bitmapCache.get(id, position) != null) {
                    return;
                }

                if (!bitmapCache.shouldLoad(position)) {
                    return;
                }

                Bitmap bitmap;
                try {
                    byte[] bytes = scanImageStore.getEditedBytes(id);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (SQLException e) {
                    // fall back to a blank bitmap.
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }

                bitmapCache.put(id, bitmap, position);
            }

            @Override
            protected void onStart() {
                // do nothing.
            }

            @Override
            protected void onLoaded() {
                loadBitmap(id, position);
                refreshItemOnUi(position);
            }

            @Override
            public void onCancel() {
                // do nothing.
            }
        });
    }

    /**
     * Keeps the progress indicator, count card and isLoading flag in step; the count card is
     * hidden for the whole loading period.
     */
    private void setLoading(boolean loading) {
        asyncTaskRunner.setProgressVisible(loading);
        countCard.setVisibility(loading ? View.GONE : View.VISIBLE);
        isLoading = loading;
    }

    /**
     * Unregistered is count - index + 1 and registered is index - 1; for example count 5 and index
     * 3 show 3 unregistered and 2 registered.
     */
    private void updateCountText() {
        TextView textView = findViewById(R.id.count);
        textView.setText(String.format("%s %d\n%s %d",
                getString(R.string.scanner_count_unregistered),
                recognizedTask.getCount() - recognizedTask.getIndex() + 1,
                getString(R.string.scanner_count_registered),
                recognizedTask.getIndex() - 1));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the error handler first; REQUEST_RETRY comes from its retry flow
        // and fetches the status again.
        errorHandler.handleActivityResult(requestCode, resultCode, data);

        if (requestCode == ErrorHandler.REQUEST_RETRY) {
            loadUserStatus();
        } else if (requestCode == 1 || requestCode == 2) {
            if (resultCode == RESULT_OK) {
                UserStatus status = null;
                boolean registered = false;
                // A missing data intent counts as not registered and leaves the current register
                // dialog as it is.
                if (data != null) {
                    status = data.getParcelableExtra("userStatus");
                    registered = data.getBooleanExtra("registered", false);
                }

                if (status != null) {
                    showRegisterModeDialog(status);
                }

                if (registered) {
                    isUpdated = true;
                }

                // Runs for every OK result, registered or not, so the current card always leaves
                // the list.
                loadScanImages(registered);
            } else {
                // Cancelling a recognize screen keeps the card and just ends loading, so the user
                // can pick a mode again.
                setLoading(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open page menu takes the back key first.
        if (imageMenu.dismissIfIdle()) {
            return;
        }

        // While loading, back is ignored; otherwise the user must confirm discarding all pages.
        if (!isLoading) {
            exitDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the views, menus and dialogs, then starts the three services whose connections
        // drive the rest of the flow.
        setContentView(R.layout.activity_scan_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        scannerSettings = new AppPreferences(this);

        Intent intent = getIntent();
        duplex = intent.getBooleanExtra("duplex", false);

        // On recreation the task and updated flag come from saved state under the same keys
        // onSaveInstanceState writes.
        if (savedInstanceState == null) {
            filePaths = getIntent().getStringArrayListExtra("files");
        } else {
            recognizedTask = savedInstanceState.getParcelable("scannerRecognizedTask");
            isUpdated = savedInstanceState.getBoolean("updated");
        }

        // The menu edits the store and hands back the new list; each handler drops the affected
        // bitmaps from the cache so they are decoded again.
        imageMenu.attach(this, duplex, new ImageMenuController.ImageMenuListener() {
            @Override
            public void onSwap(ScanImageList images, int position) {
                try {
                    ScanImage first = images.get(position);
                    // Swapping changes two adjacent pages, so both ids are uncached and positions
                    // position and position+1 are redrawn.
                    ScanImage second = images.get(position + 1);
                    bitmapCache.remove(first.getId());
                    bitmapCache.remove(second.getId());
                    scanImages = images;
                    adapter.setPages(images);
                    adapter.notifyItemRangeChanged(position, 2);
                } catch (SQLException e) {
                    // should not occur.
                }
            }

            @Override
            public void onRotate(ScanImageList images, int position) {
                try {
                    ScanImage image = images.get(position);
                    // Rotation changes only one page's image, so only that entry is dropped.
                    bitmapCache.remove(image.getId());
                    scanImages = images;
                    adapter.setPages(images);
                    adapter.notifyItemChanged(position);
                } catch (SQLException e) {
                    // should not occur.
                }
            }

            @Override
            public void onDelete(ScanImageList images, int position, int count) {
                scanImages = images;
                adapter.setPages(images);
                adapter.notifyDataSetChanged();
                // A deleted card leaves the run. When no images are left, the screen finishes.
                recognizedTask.markRemoved();
                updateCountText();

                if (images.size() == 0) {
                    setResult(isUpdated ? RESULT_OK : RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onShown() {
                // do nothing.
            }

            @Override
            public void onHidden() {
                // Undoes the hiding done in onPageClick when the menu closes.
                countCard.setVisibility(View.VISIBLE);
            }
        });

        sessionTracker.attach(this);

        asyncTaskRunner.showProgress(this);

        AlertDialog.Builder discardDialogBuilder = new AlertDialog.Builder(this);
        discardDialogBuilder.setTitle(R.string.title_discard_scan_image);
        discardDialogBuilder.setMessage(R.string.message_discard_scan_image);
        discardDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                discardScanImages();
            }
        });
        discardDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // do nothing.
            }
        });
        exitDialog = discardDialogBuilder.create();

        // Duplex shows twice as many pages per row, hence the larger cache.
        bitmapCache = new BitmapCache<>(duplex ? 20 : 10);
        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        Utils.noOp(recyclerView);

        layoutManager = new GridLayoutManager(this, duplex ? 2 : 1);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ScanImageAdapter(this, duplex, new ScanImageAdapter.ScanImageCallback() {
            @Override
            public Bitmap getBitmap(long id, int position) {
                Bitmap bitmap = bitmapCache.get(id, position);
                if (bitmap == null) {
                    requestBitmap(id, position);
                }
                return bitmap;
            }

            @Override
            public void onPageClick(final long id, final int position) {
                // Tapping the page that already has the menu closes it.
                if (imageMenu.getPosition() == position) {
                    imageMenu.hideMenu();
                } else {
                    View child = layoutManager.findViewByPosition(position);
                    // Scrolls the page fully into view before placing the menu. For example, with
                    // a list height of 1000 and a page bottom of 1120, it scrolls down by 120; a
                    // negative top scrolls up by that amount.
                    if (child.getBottom() >= recyclerView.getHeight()) {
                        recyclerView.scrollBy(0, child.getBottom() - recyclerView.getHeight());
                    } else if (child.getTop() < 0) {
                        recyclerView.scrollBy(0, child.getTop());
                    }

                    imageMenu.show(id, position, child.getRight(), child.getBottom());

                    // hide count text view.
                    if (duplex && position % 2 == 0) {
                        // In duplex, even positions are the left column. If the count card, less
                        // an 8dp allowance, reaches the image's top below the margin, it is
                        // hidden.
                        View margin = child.findViewById(R.id.margin);
                        int imageTop = child.getTop() + margin.getHeight();
                        float density = getResources().getDisplayMetrics().density;
                        // For example, at density 2 the allowance is 16 pixels.
                        if (countCard.getBottom() - (8.0f * density) >= imageTop) {
                            countCard.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling closes the menu and tells the cache which positions are now visible.
                imageMenu.hideMenu();
                bitmapCache.setFirstVisible(layoutManager.findFirstVisibleItemPosition());
                bitmapCache.setLastVisible(layoutManager.findLastVisibleItemPosition());
            }
        });

        bitmapLoader = new BitmapLoader();
        bitmapLoader.start();
        countCard = findViewById(R.id.count_card);
        // Loading stays on until the user status arrives.
        setLoading(true);

        Intent clearServiceIntent = new Intent(ScanImageActivity.this, ClearScanImageService.class);
        startService(clearServiceIntent);
        // Each service is started before binding with no flags, so it exists for the bind and
        // keeps running after this screen unbinds.
        bindService(clearServiceIntent, clearScanConnection, 0);

        Intent holderServiceIntent = new Intent(ScanImageActivity.this, ImageHolderService.class);
        startService(holderServiceIntent);
        bindService(holderServiceIntent, holderConnection, 0);

        Intent scanRecServiceIntent = new Intent(ScanImageActivity.this, ScanClipService.class);
        startService(scanRecServiceIntent);
        bindService(scanRecServiceIntent, scanClipConnection, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scan_image, menu);
        return true;
    }

    @Override
    protected void onDestroy(){
        // Only services that actually connected are unregistered and unbound. Loading stops before
        // the list and store are closed.
        super.onDestroy();

        if (clearScanService != null) {
            clearScanService.unregisterCallback(clearScanTaskId);
            unbindService(clearScanConnection);
        }

        if (imageHolderService != null) {
            unbindService(holderConnection);
        }

        if (scanClipService != null) {
            scanClipService.unregisterCallback(scanClipTaskId);
            unbindService(scanClipConnection);
        }

        bitmapLoader.stopLoading();

        if (scanImages != null) {
            scanImages.close();
        }

        if (scanImageStore != null) {
            scanImageStore.close();
        }

        imageMenu.stop();
        asyncTaskRunner.cancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While loading, isLoading stays true until the register dialog exists, so registerDialog
        // is built by the time this passes.
        if (isLoading || imageMenu.isBusy()) {
            return false;
        }

        int id = item.getItemId();

        Dialog dialog;
        if (id == R.id.register) {
            imageMenu.hideMenu();
            dialog = registerDialog;
        } else if (id == android.R.id.home) {
            dialog = exitDialog;
        } else {
            return false;
        }

        // Up asks the same discard question as the back key.
        dialog.show();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sessionTracker.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionTracker.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones onCreate reads on recreation.
        outState.putBoolean("updated", isUpdated);
        outState.putParcelable("scannerRecognizedTask", recognizedTask);
    }
}
