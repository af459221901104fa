package cardlist;

import java.util.List;

import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataCard;
import jp.calvavo.thebcm.data.UserStatus;

/**
 * What a card list reports to its host: selection changes, a tapped card, the snack bar shown or
 * hidden, and the user status.
 */
public interface SyncCallbacks {
    void onSelectionChanged(boolean started, List<SyncDataCard> cards);

    void onCardClicked(boolean shared, SyncData sync);

    void onSnackBarShown(boolean shown);

    void onUserStatus(UserStatus status);
}
