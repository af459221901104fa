/*
 * Default listener that each spot creates for itself. It turns load, start, display, refresh and
 * error events into tasks posted on the spot's handler, which forward to the spot's own listener.
 * Load outcomes and errors clear the spot's loading flag. An AUTHORITY error moves the spot to
 * ERROR, and a "no ad" task goes out once no item is still displayable or loading.
 */
package ad.spot;

final class DefaultSpotListener extends AdListener {

  final AdSpotBase parent;

  DefaultSpotListener(AdSpotBase adSpot) {
    parent = adSpot;
  }

  @Override
  public final void onLoadSucceeded() {

    // Cleared before the null check so the loading flag resets even when no listener is set.
    parent.loading.set(false);

    if (this.parent.listener != null) {
      this.parent.handler.post(new LoadSucceededTask(this));
    }
  }

  @Override
  public final void onLoadFailed() {
    this.parent.loading.set(false);

    if (this.parent.listener != null) {
      this.parent.handler.post(new LoadFailedTask(this));
    }
  }

  @Override
  public final void onStarted() {
    if (this.parent.listener != null) {
      // ShowNotifyTask reads parent.listener again when it runs, not when it is posted.
      this.parent.handler.post(new ShowNotifyTask(this));
    }
  }

  @Override
  public final void onDisplayed() {
    if (this.parent.listener != null) {
      this.parent.handler.post(new DisplayedTask(this));
    }
  }

  @Override
  public final void onRefreshed() {
    if (this.parent.listener != null) {
      this.parent.handler.post(new RefreshedTask(this));
    }
  }

  @Override
  public final void onError(AdError receivedError) {

    this.parent.loading.set(false);

    // Only AUTHORITY puts the whole spot into ERROR, after which load and expireSpots both return
    // early.
    if (receivedError == AdError.AUTHORITY) {
      this.parent.changeStatus(SpotStatus.ERROR);
    }

    // In test mode, each error is also surfaced unless the spot is START or PAUSE.
    if (DebugConfig.isTestMode()) {
      if (this.parent.status != SpotStatus.START && this.parent.status != SpotStatus.PAUSE) {
        this.parent.handler.post(new ErrorTask(this, receivedError));
      }
    }

    // Stays true only if no item is DISPLAYABLE or LODING, so an empty item list counts as
    // completed.
    boolean completed = true;
    for (AdLayoutBase activeSpot : this.parent.adItems) {
      if (activeSpot.getState() == AdState.DISPLAYABLE
          || activeSpot.getState() == AdState.LODING) {
        completed = false;
      }
    }
    if (completed) {
      if (this.parent.listener != null) {
        this.parent.handler.post(new NoSpotTask(this, receivedError));
      }
    }
  }
}
