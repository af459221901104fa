/*
 * Receives load failures of a card list.
 */
package cardlist;

/**
 * Implemented by the activity that hosts a card list. The list reports load failures here.
 */
public interface SyncErrorHandler {
    void onError(Exception ex);
}
