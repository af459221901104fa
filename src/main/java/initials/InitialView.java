/*
 * Two getters hand out the host's counts and choice state, and refresh asks the host to redraw
 * after a change.
 */
package initials;

import jp.calvavo.thebcm.data.CountData;

/**
 * The host of the initial list pages: it holds the card counts and the chosen rows, and redraws
 * its badges and search button when a page changes a choice.
 */
public interface InitialView {
    CountData getCountData();

    InitialStatus getInitialStatus();

    void refresh();
}
