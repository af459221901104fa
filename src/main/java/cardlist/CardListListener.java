package cardlist;

/**
 * What a host asks of its card list: clear the selection, update the pinned header, reload from
 * the first page, and show or hide the snack bar.
 */
public interface CardListListener {
	void clearSelection();
	void updatePinnedHeader();
	void reload();
	void showSnackBar(String text);
    void hideSnackBar();
}
