/*
 * Runnable that loads the parent spot's HTML, with its base URL, into one item's web view as UTF-8
 * text/html. Both values are read at run time.
 */
package ad.spot;

final class LoadDataTask implements Runnable {

  private final AdSpotBase parent;
  final AdLayoutBase spot;

  LoadDataTask(AdLayoutBase spot, AdSpotBase parent) {
    this.spot = spot;
    this.parent = parent;
  }

  @Override
  public final void run() {
    this.spot.webView.loadDataSafe(this.parent.getBaseUrl(), this.parent.getHtml(), "text/html", "utf-8");
  }

}
