/*
 * Lets a host activity hand ShowRecordFragment a record by its index.
 */
package recordview;

import jp.calvavo.thebcm.data.CardRecord;

public interface RecordProvider {

    public CardRecord getRecord(int index);
}
