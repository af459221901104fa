/*
 * WebView that locks down the public browsing API. Navigation, reload, stop, the client setters
 * and the public load methods are overridden as no-ops, so content enters only through
 * loadDataSafe, loadUrlSafe and setClient, which call the superclass directly. The two load
 * methods skip the load once the view is destroyed. On detach the view either destroys itself or,
 * when keepOnDetach is set, notifies the weakly held listener once. It also tracks window focus
 * for isAdVisible and fires a pending focus callback when focus returns.
 */
package ad.spot;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

final class SafeWebView extends WebView {
  private Boolean keepOnDetach;
  private WeakReference<AdListener> listenerRef;
  private Boolean destroyed = Boolean.FALSE;
  private Boolean windowFocused = Boolean.TRUE;
  private Boolean focusPending = Boolean.FALSE;
  private AdListener pendingCallback = null;


  @Override
  public final void clearView() {

  }

  @Override
  public final boolean canGoBack() {
    return false;
  }

  @Override
  public final boolean canGoBackOrForward(int i) {
    return false;
  }

  @Override
  public final boolean canGoForward() {
    return false;
  }

  @Override
  public final void destroy() {
    // The destroyed flag makes destroy idempotent: detach and explicit calls can both arrive, and
    // the second returns before touching settings or calling super.destroy again.
    if (destroyed) {
      return;
    }
    destroyed = Boolean.TRUE;
    // JavaScript is switched off and the view is removed from its parent before super.destroy, so
    // no script keeps running and no layout still holds a destroyed view.
    getSettings().setJavaScriptEnabled(false);
    if (getParent() != null) {
      ((ViewGroup) getParent()).removeView(this);
      removeAllViews();
    }
    super.destroy();
  }

  @Override
  public final void goBack() {

  }

  @Override
  public final void goBackOrForward(int i) {

  }

  @Override
  public final void goForward() {

  }

  @Override
  public final void loadData(String s, String s1, String s2) {

  }

  @Override
  public final void loadDataWithBaseURL(String s, String s1, String s2, String s3, String s4) {

  }

  @Override
  public final void loadUrl(String s) {

  }

  @Override
  public final void onDetachedFromWindow() {
    if (!keepOnDetach) {
      destroy();
    } else {
      if (listenerRef != null) {
        AdListener callback = listenerRef.get();
        if (callback != null) {
          // Clearing the reference first means onDetached fires at most once per setListener call,
          // even across repeated detaches.
          listenerRef = null;
          callback.onDetached();
        }
      }
    }
    try {
      super.onDetachedFromWindow();
    } catch (IllegalArgumentException e) {
      // ignored: the view may already be detached
    }
  }

  @Override
  public final void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
    windowFocused = hasWindowFocus;
    SdkLog.logException(null);
    // The pending callback fires only when focus is gained after setFocusCallback; focusPending is
    // never cleared in this class, so each later regain fires it again.
    if (focusPending && hasWindowFocus && pendingCallback != null) {
      SdkLog.logException(null);
      pendingCallback.onFocusGained();
    }
  }

  @Override
  public final boolean pageDown(boolean e) {
    return false;
  }

  @Override
  public final boolean pageUp(boolean e) {
    return false;
  }

  @Override
  public final void reload() {

  }

  @Override
  public final void setDownloadListener(DownloadListener s) {

  }

  @Override
  public final void setWebChromeClient(WebChromeClient s) {

  }

  @Override
  public final void setWebViewClient(WebViewClient s) {

  }

  @Override
  public final void stopLoading() {

  }

  @Override
  public final Bitmap getFavicon() {
    return null;
  }

  @Override
  public final String getTitle() {
    return null;
  }

  @Override
  public final String getUrl() {
    return null;
  }

  SafeWebView(Context context, Boolean keepOnDetach) {
    super(context);
    this.keepOnDetach = keepOnDetach;
    SdkLog.logException(null);
  }

  // Returns TRUE when some ancestor view is not visible.
  private static Boolean isHiddenInParents(ViewGroup parent) {
    // Walks upward starting from the given view's parent, not the view itself. The first ancestor
    // that is not VISIBLE yields TRUE; reaching the root, or a parent that is not a ViewGroup (the
    // cast throws), yields FALSE.
    while (true) {
      try {
        parent = (ViewGroup) parent.getParent();
        if (parent == null) {
          return Boolean.FALSE;

        }
        if (parent.getVisibility() == View.VISIBLE) continue;
        return Boolean.TRUE;
      } catch (ClassCastException e) {

      }
      return Boolean.FALSE;
    }
  }

  final Boolean isAdVisible() {
    Boolean isHidden = isHiddenInParents(this);

    SdkLog.logException(null);
    // Visible means no hidden ancestor and the window has focus; windowFocused starts TRUE until
    // the first focus change.
    if (isHidden) {
      return Boolean.FALSE;
    }
    return windowFocused;
  }

  final void loadDataSafe(String baseUrl, String data, String mimeType, String encoding) {
    if (!destroyed) {
      super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
    }
  }

  final void loadUrlSafe(String url) {
    if (!destroyed) {
      super.loadUrl(url);
    }
  }

  final void setClient(WebViewClient webViewClient) {
    super.setWebViewClient(webViewClient);
  }

  final void setListener(AdListener listener) {
    listenerRef = new WeakReference<>(listener);
  }

  final void setFocusCallback(AdListener listener) {
    SdkLog.logException(null);
    this.focusPending = Boolean.TRUE;
    this.pendingCallback = listener;
  }

  @Override
  protected final void finalize() throws Throwable {
    this.destroyed = Boolean.TRUE;
    super.finalize();
  }
}
