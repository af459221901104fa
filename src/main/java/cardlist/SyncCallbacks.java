package cardlist;

import java.util.List;

import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataCard;
import jp.calvavo.thebcm.data.UserStatus;

/**
 * Results of loading and syncing cards. Failures are reported through the success flag.
 */
public interface SyncCallbacks {
    void onCardsLoaded(boolean success, List<SyncDataCard> cards);

    void onCardSynced(boolean success, SyncData sync);

    void onSyncFinished(boolean dirty);

    void onUserStatus(UserStatus status);
}
