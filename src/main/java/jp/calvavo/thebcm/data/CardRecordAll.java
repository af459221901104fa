/*
 * Builds a contact record as a pair: a CardRecord with the entry's fields and a CardRecordSyncData
 * with its sync state, both carrying the same sync_id. Only newRecord fills both parts; the
 * setters let other code assemble or replace either one.
 */
package jp.calvavo.thebcm.data;

import app.common.Utils;

import java.util.Calendar;

/**
 * 連絡記録 NOTE:新規だけファクトリから生成
 * 
 */
public class CardRecordAll {
    private CardRecord cardrecord;
    private CardRecordSyncData syncdata;

    public static CardRecordAll newRecord(String cardSyncID, String sync_id, Calendar date, String subject,
            String keyword, String memo) {
        CardRecord r = new CardRecord();
        r.setSync_id(sync_id);
        r.setCard_sync_id(cardSyncID);
        // Datetime1 is stamped with the current time at creation, while datetime2 takes the
        // caller's date; Utils.formatDateTime formats both.
        r.setRecord_datetime1(Utils.formatDateTime(Calendar.getInstance()));
        r.setRecord_datetime2(Utils.formatDateTime(date));
        r.setRecord_subject(subject);
        r.setRecord_keyword(keyword);
        // The keyword colour starts as the string "0".
        r.setRecord_keywordcolor("0");
        r.setRecord_memo(memo);

        CardRecordAll rall = new CardRecordAll();
        rall.setCardrecord(r);

        CardRecordSyncData sd = new CardRecordSyncData();
        sd.setSync_id(sync_id);
        rall.setSyncdata(sd);

        return rall;
    }

    public CardRecord getCardrecord() {
        return cardrecord;
    }

    public CardRecordSyncData getSyncdata() {
        return syncdata;
    }

    public void setCardrecord(CardRecord cardrecord) {
        this.cardrecord = cardrecord;
    }

    public void setSyncdata(CardRecordSyncData syncdata) {
        this.syncdata = syncdata;
    }
}
