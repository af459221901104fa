/*
 * Runnable that calls onStarted on the spot's current listener, reached through the default
 * listener's parent when the task runs.
 */
package ad.spot;

final class ShowNotifyTask implements Runnable {

  final DefaultSpotListener listener;

  ShowNotifyTask(DefaultSpotListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    this.listener.parent.listener.onStarted();
  }
}
