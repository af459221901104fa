/*
 * Shows a floating menu with rotate, delete and swap actions over one page of a scanned-page list,
 * runs the chosen action as a task on taskRunner against the ScanImageDao, and passes the reloaded
 * image list to an ImageMenuListener. attach() must run first to bind the views and click
 * handlers, and setRepository() must supply the DAO before any action runs. show() records the
 * imageId and position that every action later uses. Each action follows the same path: onStart
 * swaps the menu for the progress view and touch guard, run() does the database and image work,
 * and onSuccess or onError restores the overlays and notifies the listener or shows the error.
 */
package jp.calvavo.thebcm.scanner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.sql.SQLException;
import java.util.Arrays;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.ScanImage;

import error.ErrorHandler;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;

import app.db.ScanImageDao;
import app.db.ScanImageList;

import imaging.ImageProcessingException;
import imaging.ImageProcessor;
import imaging.ImageProcessorFactory;
import imaging.ProcessedImage;

public class ImageMenuController {
    /**
     * Executes the action callbacks. attach() calls onStop() on it, stop() cancels it, and
     * isBusy() and dismissIfIdle() read isRunning().
     */
    private BackgroundTask taskRunner;
    private ErrorHandler errorHandler;
    private Activity activity;
    private ViewGroup menuView;
    private ViewGroup progressView;
    private View guardView;
    private ImageMenuListener listener;
    /**
     * Stays null until setRepository(); every action's run() dereferences it, so it must be set
     * before the menu is used.
     */
    private ScanImageDao repository = null;
    private ImageProcessor imageProcessor;
    /**
     * Set by attach(). It chooses the 184dp or 128dp menu width and whether even positions anchor
     * the menu at the left edge in show().
     */
    private boolean wide = false;
    /**
     * The page that the menu was last shown for, set by show(); every action's run() works on this
     * id.
     */
    private long imageId;
    private int position;

    /**
     * True from show() until hideMenu(); getPosition() and dismissIfIdle() depend on it.
     */
    private boolean visible = false;

    public interface ImageMenuListener {
        void onHidden();

        void onShown();

        void onSwap(ScanImageList images, int position);

        void onDelete(ScanImageList images, int position, int count);

        void onRotate(ScanImageList images, int position);
    }

    public ImageMenuController() {
        taskRunner = new AsyncTaskRunner();
        errorHandler = new ErrorHandler();
        imageProcessor = ImageProcessorFactory.getInstance();
    }

    /**
     * Looks up the guard, menu and progress views in the activity's layout, hides all three, and
     * wires the three buttons to their actions. It must run before show(), which uses these views
     * and the activity's display density.
     */
    public void attach(Activity activity, boolean isWide, ImageMenuListener listener) {
        this.activity = activity;
        this.listener = listener;
        taskRunner.onStop();
        // All overlays start hidden, and show() reveals only the menu.
        guardView = activity.findViewById(R.id.list_guard);
        guardView.setVisibility(View.GONE);
        menuView = activity.findViewById(R.id.image_menu);
        menuView.setVisibility(View.GONE);
        progressView = activity.findViewById(R.id.image_progress);
        progressView.setVisibility(View.GONE);
        View rotate = menuView.findViewById(R.id.rotate);
        rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateImage();
            }
        });
        View delete = menuView.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage();
            }
        });
        View swap = menuView.findViewById(R.id.swap);
        swap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapImage();
            }
        });

        wide = isWide;

        // Narrow mode has no swap action and a smaller menu. With density 2 the width becomes
        // 256px, which is the same 128dp that show() subtracts to line the menu's right edge up
        // with the anchor.
        if (!isWide) {
            float density = activity.getResources().getDisplayMetrics().density;

            swap.setVisibility(View.GONE);

            FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) menuView.getLayoutParams();
            menuParams.width = (int) (128 * density);
            menuView.requestLayout();
        }
    }

    /**
     * Rotation always starts from the stored source bytes with an absolute angle, so repeated
     * turns never re-encode an already edited image. For example, a stored angle of 270 gives (270
     * + 90) % 360 = 0, and the source bytes are copied unchanged.
     */
    private void rotateImage() {
        BackgroundTask.TaskCallback task = new BackgroundTask.TaskCallback() {
            private ScanImageList images;

            @Override
            public void run() throws SQLException, ImageProcessingException {
                // Loads the record together with its source bytes, which decode() needs.
                ScanImage image = repository.getImageWithSource(imageId);
                ProcessedImage processedSrc = null;
                ProcessedImage processedEdited = null;

                try {
                    processedSrc = imageProcessor.decode(image.getSrc());

                    // Turns a further 90 degrees; a full turn restores the original source
                    int angle = (image.getAngle() + 90) % 360;
                    byte[] editedBytes;
                    // At angle 0 the image is not rotated or encoded, so processedEdited stays
                    // null and the finally block releases only the source.
                    if (angle != 0) {
                        processedEdited = imageProcessor.rotate(processedSrc, angle);
                        editedBytes = imageProcessor.encode(processedEdited, 90);
                    } else {
                        editedBytes = Arrays.copyOf(image.getSrc(), image.getSrc().length);
                    }
                    image.setEdited(editedBytes);
                    image.setAngle(angle);
                    image.setRotated(true);

                    // The record is saved before the list is reloaded, so the listener receives
                    // the new edited bytes and angle.
                    repository.updateImage(image);
                    images = repository.listImages();
                } finally {
                    // Releases decoded images even when rotate, encode or updateImage throws.
                    if (processedSrc != null) {
                        imageProcessor.release(processedSrc);
                    }
                    if (processedEdited != null) {
                        imageProcessor.release(processedEdited);
                    }
                }
            }

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess() {
                // Unlike delete and swap, a successful rotation shows the menu again on the same
                // page.
                listener.onRotate(images, position);
                showMenu();
            }

            @Override
            public void onError(Exception e) {
                errorHandler.showError(activity, e);

                hideMenu();
            }
        };
        taskRunner.execute(task);
    }

    /**
     * Deletes by the current imageId through deleteSequence, then reloads the list and sequence
     * count that onDelete receives.
     */
    private void deleteImage() {
        BackgroundTask.TaskCallback task = new BackgroundTask.TaskCallback() {
            private ScanImageList images;
            private int count;

            @Override
            public void run() throws SQLException {
                repository.deleteSequence(imageId);
                images = repository.listImages();
                count = repository.countSequences();
            }

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess() {
                // The menu is hidden first, so the listener's onHidden runs before onDelete and
                // getPosition() already returns -1 inside onDelete.
                hideMenu();

                listener.onDelete(images, position, count);
            }

            @Override
            public void onError(Exception e) {
                errorHandler.showError(activity, e);

                hideMenu();
            }
        };
        taskRunner.execute(task);
    }

    /**
     * Swaps the sides for the current imageId through swapSides, then reloads the list for onSwap.
     */
    private void swapImage() {
        BackgroundTask.TaskCallback task = new BackgroundTask.TaskCallback() {
            private ScanImageList images;

            @Override
            public void run() throws SQLException {
                repository.swapSides(imageId);
                images = repository.listImages();
            }

            @Override
            public void onStart() {
                showProgress();
            }

            @Override
            public void onSuccess() {
                hideMenu();

                // An odd position is rounded down to the even one before it. For example, position
                // 3 reports 2, and position 4 stays 4.
                int pos = position;
                if (pos % 2 == 1) {
                    pos = pos - 1;
                }
                listener.onSwap(images, pos);
            }

            @Override
            public void onError(Exception e) {
                errorHandler.showError(activity, e);

                hideMenu();
            }
        };
        taskRunner.execute(task);
    }

    /**
     * Cancels through the runner; the views and the visible flag are left as they are.
     */
    public void stop() {
        taskRunner.cancel();
    }

    public void setRepository(ScanImageDao repository) {
        this.repository = repository;
    }

    /**
     * right (the page's right edge) is the horizontal anchor and bottom the vertical one. The
     * menu sits 72dp above bottom.
     */
    public void show(long imageId, int position, int right, int bottom) {
        this.imageId = imageId;
        this.position = position;

        // Offsets are given in dp and converted to pixels with the screen density.
        float density = activity.getResources().getDisplayMetrics().density;

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuView.getLayoutParams();

        // With density 2 and bottom 1000, y = 1000 - 144 = 856.
        int y = (int) (bottom - 72 * density);
        int x;

        // In wide mode, even positions put the menu at the left edge. Otherwise its right edge is
        // at right. With density 2, right 800 and wide mode, x = 800 - 368 = 432.
        if (wide && position % 2 != 1) {
            x = 0;
        } else {
            int w = wide ? 184 : 128;
            x = right - (int) (w * density);
        }

        // The cast means the menu must be laid out inside a FrameLayout; the margins place it
        // relative to that parent.
        params.leftMargin = x;
        params.topMargin = y;
        menuView.setVisibility(View.VISIBLE);
        menuView.requestLayout();
        // onShown is called before visible becomes true, so getPosition() still returns -1 if the
        // listener calls it from onShown.
        listener.onShown();
        visible = true;

        // The progress view is only positioned here, 112dp left of right and above bottom, and
        // showProgress() later makes it visible. With density 2 and right 800, leftMargin = 800 -
        // 224 = 576.
        params = (FrameLayout.LayoutParams) progressView.getLayoutParams();
        params.leftMargin = (int) (right - 112 * density);
        params.topMargin = (int) (bottom - 112 * density);
        progressView.requestLayout();
    }

    /**
     * The guard stays visible while a task runs and is hidden again by showMenu() or hideMenu().
     */
    private void showProgress() {
        guardView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        menuView.setVisibility(View.GONE);
    }

    /**
     * Used only after a successful rotation. It restores the menu without calling onShown and
     * leaves visible unchanged.
     */
    private void showMenu() {
        menuView.setVisibility(View.VISIBLE);
        guardView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Called from every error path and from delete and swap success. It clears all three overlays
     * and always notifies onHidden.
     */
    public void hideMenu() {
        guardView.setVisibility(View.GONE);
        menuView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        visible = false;
        listener.onHidden();
    }

    /**
     * Returns -1 while the menu is hidden.
     */
    public int getPosition() {
        if (visible) {
            return position;
        } else {
            return -1;
        }
    }

    public boolean isBusy() {
        return taskRunner.isRunning();
    }

    /**
     * Hides the menu and returns true only when it is visible and no task is running. During a
     * task the menu stays up and false is returned.
     */
    public boolean dismissIfIdle() {
        if (visible && !taskRunner.isRunning()) {
            hideMenu();
            return true;
        } else {
            return false;
        }
    }
}
