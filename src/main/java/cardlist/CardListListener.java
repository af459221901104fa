package cardlist;

/**
 * Events raised by the card list for loading, refresh, sync, text input and selection changes.
 */
public interface CardListListener {
	void onLoadMore();
	void onRefresh();
	void onSyncStarted();
	void onTextChanged(String s);
    void onSelectionChanged();
}
