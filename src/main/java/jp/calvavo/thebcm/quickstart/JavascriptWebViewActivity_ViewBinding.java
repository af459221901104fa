/*
 * Sets JavascriptWebViewActivity's webView from the view with id web in the source view. The
 * lookup is optional, so a missing view leaves the field null. unbind clears the field and throws
 * if it is called a second time.
 */
package jp.calvavo.thebcm.quickstart;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import jp.calvavo.thebcm.R;

import butterknife.internal.Utils;

public class JavascriptWebViewActivity_ViewBinding implements Unbinder {
  private JavascriptWebViewActivity target;

  public JavascriptWebViewActivity_ViewBinding(JavascriptWebViewActivity target, View source) {
    this.target = target;

    target.webView = Utils.findOptionalViewAsType(source, R.id.web, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    JavascriptWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
