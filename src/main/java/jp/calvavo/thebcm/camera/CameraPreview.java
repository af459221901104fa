/*
 * Shows a camera preview and passes each preview frame's raw bytes, with the chosen preview width
 * and height, to a PreviewFrameCallback. The calls must come in order. setCamera stores the camera
 * and reads its supported preview and picture sizes. onMeasure then picks one size of each from
 * those lists. surfaceCreated attaches the surface to the camera, and surfaceChanged applies both
 * sizes, turns the display 90 degrees, installs the frame hook and starts the preview.
 */
package jp.calvavo.thebcm.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPreview extends SurfaceView implements
		SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private Camera camera;

	/**
	 * The width and height passed here come from selectedPreviewSize at the time of each frame,
	 * not from the frame itself.
	 */
	public interface PreviewFrameCallback {
		public void onFrame(int width, int height, byte[] data);
	}

	private int desiredWidth;
	private int desiredHeight;
	/**
	 * Both lists stay null until setCamera gets a non-null camera, and onMeasure reads them.
	 */
	private List<Camera.Size> previewSizes = null;
	private List<Camera.Size> pictureSizes = null;
	private Camera.Size selectedPreviewSize = null;
	private Camera.Size selectedPictureSize = null;
	
	private PreviewFrameCallback previewCallback;

	public CameraPreview(Context context, int desiredWidth, int desiredHeight) {
		super(context);

		this.desiredWidth = desiredWidth;
		this.desiredHeight = desiredHeight;
		holder = getHolder();
		holder.addCallback(this);
	}

	/**
	 * Sorts supportedSizes in place, largest area first, so each pass below takes the largest size
	 * that passes its test. The passes are, in turn: aspect ratio and pixel range; pixel range
	 * alone; at most maxPixels; and finally the largest size. An empty list throws at get(0).
	 */
	private Size pickSizeInRange(List<Size> supportedSizes, int viewWidth,
			int viewHeight, int minPixels, int maxPixels) {
		final double ASPECT_TOLERANCE = 0.1;
		// The view's height over width is compared with each size's width over height. For
		// example, a portrait 1080x1920 view gives 1.778, which matches a landscape 1920x1080 size
		// (1.778) within 0.1.
		double targetRatio = (double) viewHeight / viewWidth;

		Collections.sort(supportedSizes, new Comparator<Camera.Size>() {

			@Override
			public int compare(Camera.Size lhs, Camera.Size rhs) {
				int x = lhs.width * lhs.height;
				int y = rhs.width * rhs.height;
				// Comparing y to x reverses the natural order, which gives descending area.
				return Integer.valueOf(y).compareTo(x);
			}
		});

		Size optimalSize = null;
		// Try to find an size match aspect ratio and size
		for (Size size : supportedSizes) {
			double ratio = (double) size.width / size.height;
			if (!(Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE))
				continue;
			if (minPixels <= (size.width * size.height)
					&& (size.width * size.height) <= maxPixels) {
				optimalSize = size;
				break;
			}
		}

		// Cannot find the one match the aspect ratio, ignore the requirement
		if (optimalSize == null) {
			for (Size size : supportedSizes) {
				if (minPixels <= (size.width * size.height)
						&& (size.width * size.height) <= maxPixels) {
					optimalSize = size;
					break;
				}
			}
		}

		if (optimalSize == null) {
			for (Size size : supportedSizes) {
				if ((size.width * size.height) <= maxPixels) {
					optimalSize = size;
					break;
				}
			}
		}

		if (optimalSize == null)
			optimalSize = supportedSizes.get(0);

		return optimalSize;
	}

	/**
	 * Takes 1920x1080 if it is listed, else 1920x1200. Otherwise it takes the largest area
	 * strictly under 1920 wide and 1200 high, else the largest size overall. The comparison is
	 * strict, so ties keep the earlier entry. With 2560x1440, 1280x720 and 640x480, the third pass
	 * returns 1280x720. An empty list returns null.
	 */
	private Size pickPreviewSize(List<Camera.Size> descSizes) {
		Size retval = null;

		for (Size size : descSizes) {
			if (size.width == 1920 && size.height == 1080)
				return size;
		}

		for (Size size : descSizes) {
			if (size.width == 1920 && size.height == 1200)
				return size;
		}

		for (Size size : descSizes) {
			if (size.width < 1920 && size.height < 1200) {
				if (retval == null)
					retval = size;
				else {
					if (retval.width * retval.height < size.width * size.height) {
						retval = size;
					}
				}
			}
		}
		if (retval != null)
			return retval;

		for (Size size : descSizes) {
			if (retval == null)
				retval = size;
			else {
				if (retval.width * retval.height < size.width * size.height) {
					retval = size;
				}
			}
		}

		return retval;

	}

	/**
	 * Only reads and logs the supported sizes; nothing reaches the camera until surfaceChanged. A
	 * null camera keeps the lists from before.
	 */
	public void setCamera(Camera camera, boolean portrait) {
		this.camera = camera;

		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			previewSizes = params.getSupportedPreviewSizes();
			pictureSizes = params.getSupportedPictureSizes();

			for (Size s : previewSizes) {
				Log.d("MDC", "PreviewSize = " + s.width + " " + s.height + " "
						+ (double) s.width / s.height);
			}
			for (Size s : pictureSizes) {
				Log.d("MDC", "PictureSize = " + s.width + " " + s.height + " "
						+ (double) s.width / s.height);
			}
		}
	}

	public Camera.Size getSelectedPictureSize() {
		return selectedPictureSize;
	}

	public Camera.Size getSelectedPreviewSize() {
		return selectedPreviewSize;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = resolveSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		final int height = resolveSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
		// 以下カメラの処理。
		selectedPreviewSize = pickPreviewSize(previewSizes);
		// Both sizes are picked again on every measure pass. The picture needs between 1,920,000
		// and 12,000,000 pixels inclusive, so 1600x1200 and 4000x3000 both qualify.
		selectedPictureSize = pickSizeInRange(pictureSizes, width, height,
				1920000, 12000000);
		int selectedWidth = selectedPreviewSize.width;
		int selectedHeight = selectedPreviewSize.height;
		double aspectRatio = (double) selectedPreviewSize.width
				/ (double) selectedPreviewSize.height;
		Log.d("MDC", "Selected PreviewSize = " + selectedWidth + " " + selectedHeight + " " + aspectRatio);

		selectedWidth = selectedPictureSize.width;
		selectedHeight = selectedPictureSize.height;
		aspectRatio = (double) selectedPictureSize.width
				/ (double) selectedPictureSize.height;
		Log.d("MDC", "Selected PictureSize = " + selectedWidth + " " + selectedHeight + " " + aspectRatio);

	}

	public void setCallback(PreviewFrameCallback callback) {
		previewCallback = callback;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Camera.Parameters params = camera.getParameters();

		params.setPreviewSize(selectedPreviewSize.width,
				selectedPreviewSize.height);
		params.setPictureSize(selectedPictureSize.width,
				selectedPictureSize.height);

		camera.setDisplayOrientation(90);
		// The parameters go to the camera before startPreview, so the preview starts at the chosen
		// preview size.
		camera.setParameters(params);

		if (selectedPreviewSize != null) {
			camera.setPreviewCallback(new PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					if (previewCallback != null) {
						previewCallback.onFrame(selectedPreviewSize.width,
								selectedPreviewSize.height, data);
					}
				}
			});
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

}
