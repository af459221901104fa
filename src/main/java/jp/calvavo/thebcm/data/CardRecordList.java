/*
 * Wraps a mutable list of CardRecord entries that starts empty; callers add to the returned list.
 */
package jp.calvavo.thebcm.data;

import java.util.ArrayList;
import java.util.List;

public class CardRecordList {
    private List<CardRecord> cardrecordlist = new ArrayList<CardRecord>();

    public List<CardRecord> getCardrecordlist() {
        return cardrecordlist;
    }
}
