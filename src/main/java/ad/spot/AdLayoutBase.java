/*
 * Base state holder for an ad layout. Subclasses build the view, load content and show the ad,
 * while this class keeps the shared lifecycle fields. startLoading sets the state to LODING,
 * stamps requestDate and posts a LoadDataTask to a Handler, so loading runs later on the Handler's
 * thread rather than inside the call. State, sizes, bounds, expiry and listeners are plain fields
 * shared with subclasses, with no synchronization.
 */
package ad.spot;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

abstract class AdLayoutBase {
  protected Date expireDate;
  protected SafeWebView webView;
  protected Date lastUpdate;
  private AdState state = AdState.NONE;
  protected Boolean loading;

  private final Handler handler;

  protected Map<String, String> params;

  protected AdListener listener;
  protected AdListener callback;
  protected AdListener fallbackListener;
  protected AdListener defaultListener;

  protected int viewHeight;
  protected int viewWidth;
  protected Rect bounds;
  protected AdSize size = null;
  protected AdOptions options = null;

  protected Date requestDate;

  protected Boolean cancelled = false;

  abstract RelativeLayout createLayout(Activity activity);

  abstract void load();

  final void setExpireDate(Date date) {
    this.expireDate = date;
  }

  final void setSize(AdSize size) {
    this.size = size;
  }

  final void setOptions(AdOptions options) {
    this.options = options;
  }

  AdLayoutBase(AdListener listener) {
    this.loading = Boolean.FALSE;
    this.bounds = null;
    this.viewWidth = 0;
    this.viewHeight = 0;
    this.size = null;
    this.options = null;
    this.cancelled = false;
    this.expireDate = null;
    this.params = new HashMap<>();
    // new Handler() binds to the constructing thread's Looper, so the layout must be created on a
    // thread that has one, typically the main thread.
    this.handler = new Handler();
    // The constructor's listener goes into callback; listener, fallbackListener and
    // defaultListener stay null here.
    this.callback = listener;
  }

  final void startLoading(AdSpotBase baseSpot) {
    this.state = AdState.LODING;
    this.lastUpdate = null;
    this.loading = Boolean.FALSE;
    this.requestDate = new Date();
    this.handler.post(new LoadDataTask(this, baseSpot));
  }

  abstract void showAd(AdSpotBase adSpot, AdListener listener, Rect frame, boolean flag, boolean anim) throws AdException;

  final void setState(AdState state) {
    this.state = state;
  }

  abstract Date getLastUpdate();

  abstract Date getNextUpdate();

  final AdState getState() {
    return state;
  }

  final int getWidth() {
    return viewWidth;
  }

  final int getHeight() {
    return viewHeight;
  }
}
