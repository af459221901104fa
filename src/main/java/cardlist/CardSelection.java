/*
 * Holds the cards loaded into a list, their sync data keyed by sync id, the set of selected sync
 * ids, and a label. Cards keep insertion order and are read by position, while selection is
 * tracked by sync id and so does not depend on position.
 */
package cardlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.calvavo.thebcm.data.Card;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.data.SyncDataCard;

public class CardSelection {

    private List<Card> cards = new ArrayList<>();
    private Map<String, SyncData> syncDataById = new HashMap<>();
    private Set<String> selectedIds = new HashSet<String>();
    private String label = "";

    /**
     * A card whose sync id is already present is dropped along with its syncData, so the first
     * card added for each id wins.
     */
    public void addCard(Card card, SyncData syncData) {
        // 重複チェック
        if (syncDataById.containsKey(card.getSync_id()))
            return;

        cards.add(card);
        syncDataById.put(card.getSync_id(), syncData);
    }

    public void toggleSelection(String syncId) {
        if (selectedIds.contains(syncId))
            selectedIds.remove(syncId);
        else
            selectedIds.add(syncId);
    }

    /**
     * Leaves selectedIds as they are; clearSelection resets them separately.
     */
    public void clearCards() {
        label = "";
        cards.clear();
        syncDataById.clear();
    }

    public void clearSelection() {
        selectedIds.clear();
    }

    public Card getCard(int position) {
        return cards.get(position);
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public SyncData getSyncData(String syncId) {
        return syncDataById.get(syncId);
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected(String syncId) {
        return selectedIds.contains(syncId);
    }

    /**
     * Walks the cards in insertion order and pairs each selected one with its sync data, so
     * selected ids with no card in the list are not returned.
     */
    public List<SyncDataCard> getSelectedCards() {
        List<SyncDataCard> sel_cards = new ArrayList<>();
        for (Card c : cards) {
            if (selectedIds.contains(c.getSync_id())) {
                SyncData sync = getSyncData(c.getSync_id());
                SyncDataCard sync_card = new SyncDataCard(sync, c);
                sel_cards.add(sync_card);
            }
        }
        return sel_cards;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCardCount() {
        return cards.size();
    }
}
