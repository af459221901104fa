/*
 * Declares the four calls through which PhoneCallService drives each display alike, so another way
 * of showing callers needs only another implementation.
 */
package drawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import jp.calvavo.thebcm.data.Card;

/**
 * One way of showing an incoming call's caller (an overlay window, a notification). PhoneCallService
 * prepares each drawer when it starts, shows the lookup result while the phone rings, hides it when
 * the call is answered or ends, and releases the drawer when it stops.
 */
public interface PhoneCallDrawer {

    /**
     * Runs once when the service starts, before any show; NotificationCallDrawer creates its
     * channel here.
     */
    void prepare(Context context);

    void release(Context context);

    /**
     * Removes what show put up; NotificationCallDrawer does the same in release.
     */
    void hide(Context context);

    /**
     * @param card       the matched card; null unless status is FOUND
     * @param ownerName  the sharing user's name for a shared card, else null
     * @param ownerPhoto the card image, or null when none is shown
     * @param intent     what a tap opens, or null for nothing
     */
    void show(Context context, SearchStatus status, String phoneNumber, Card card, String ownerName, Bitmap ownerPhoto,
            Intent intent);
}
