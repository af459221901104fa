/*
 * Moves CardRecord lists, a SyncData, a record index and two flags between screens as Intent
 * extras or Bundle entries, and fills a record's date, subject, keyword and memo into a view. The
 * writers (createShowIntent, putRecords) and the getters share the key strings "records", "index",
 * "syncData", "fromNotification" and "share", so a key changed on one side must change on the
 * other. Records travel as a Parcelable array. toRecordArray builds that array from the list, and
 * toRecordList casts its elements back.
 */
package recordview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.common.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.CardRecord;
import jp.calvavo.thebcm.data.SyncData;
import jp.calvavo.thebcm.record.EditRecordActivity;

public class RecordHelper {

    /**
     * Casts every element to CardRecord, so the array must be non-null and hold only CardRecord
     * objects; an empty array gives an empty list.
     */
    private static List<CardRecord> toRecordList(Parcelable[] parcelables) {
        List<CardRecord> result = new ArrayList<CardRecord>();
        for (int i = 0; i < parcelables.length; i++) {
            result.add((CardRecord)parcelables[i]);
        }
        return result;
    }

    /**
     * Copies the list in order into a new array of equal length, the form putExtra and
     * putParcelableArray take.
     */
    private static CardRecord[] toRecordArray(List<CardRecord> records) {
        CardRecord[] result = new CardRecord[records.size()];
        for (int i = 0; i < records.size(); i++) {
            result[i] = records.get(i);
        }
        return result;
    }

    /**
     * With no "records" extra the array is null and toRecordList throws on its length.
     */
    public static List<CardRecord> getRecordsFromIntent(Intent intent) {
        return toRecordList(intent.getParcelableArrayExtra("records"));
    }

    public static List<CardRecord> getRecordsFromBundle(Bundle bundle) {
        return toRecordList(bundle.getParcelableArray("records"));
    }

    /**
     * Defaults to 0, the first record, when no index extra is present.
     */
    public static int getIndexFromIntent(Intent intent) {
        return intent.getIntExtra("index", 0);
    }

    public static SyncData getSyncDataFromIntent(Intent intent) {
        return intent.getParcelableExtra("syncData");
    }

    public static boolean isFromNotification(Intent intent) {
        return intent.getBooleanExtra("fromNotification", false);
    }

    public static boolean isShare(Intent intent) {
        return intent.getBooleanExtra("share", false);
    }

    public static Intent createEditIntent(Context context, SyncData syncData, CardRecord curRecord) {
        Intent intent = new Intent(context, EditRecordActivity.class);
        intent.putExtra("syncData", syncData);
        return intent;
    }

    /**
     * Writes every extra that getRecordsFromIntent, getIndexFromIntent, getSyncDataFromIntent,
     * isFromNotification and isShare read back.
     */
    public static final Intent createShowIntent(Context context,
            Class<? extends Activity> clazz, boolean fromNotification, boolean share,
            SyncData syncData, List<CardRecord> records, int index) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("fromNotification", fromNotification);
        intent.putExtra("share", share);
        intent.putExtra("syncData", syncData);
        intent.putExtra("records", toRecordArray(records));
        intent.putExtra("index", index);
        return intent;
    }

    public static void putRecords(Bundle bundle, List<CardRecord> records) {
        bundle.putParcelableArray("records", toRecordArray(records));
    }

    // 一覧画面とレコード詳細画面で日付/本文/メモ の表示を共通化
    public static void bindRecord(View view, CardRecord record) {
        TextView dateView = view.findViewById(R.id.date);
        try {
            // A null datetime or a parse failure clears the date text.
            if (record.getRecord_datetime2() != null) {
                Calendar d = Utils.parseDateTime(record.getRecord_datetime2());
                // The formatted date string is parsed as HTML, so any markup in it is rendered as
                // styling.
                dateView.setText(Html.fromHtml(Utils.formatDateWithWeekday(d, true)));
            } else {
                dateView.setText("");
            }
        }
        catch (ParseException e) {
            dateView.setText("");
        }

        TextView subjectView = view.findViewById(R.id.subject);
        // Null fields are set to empty text so that a reused view shows nothing left over from an
        // earlier record.
        if (record.getRecord_subject() != null) {
            subjectView.setText(record.getRecord_subject());
        }
        else {
            subjectView.setText("");
        }

        TextView keywordView = view.findViewById(R.id.keyword);
        if (record.getRecord_keyword() != null) {
            keywordView.setText(record.getRecord_keyword());
        }
        else {
            keywordView.setText("");
        }

        if (record.getRecord_keywordcolor() != null) {
            try {
                // The decimal value's low byte goes to the red channel, the next byte to green and
                // the third to blue; for example "255" gives b=255, g=0, r=0, then Color.argb(255,
                // 255, 0, 0), which is opaque red. Higher bits are dropped, and alpha is always
                // 255.
                int i = Integer.parseInt(record.getRecord_keywordcolor());
                int b = (i & 0xff);
                int g = (i & 0xff00) >> 8;
                int r = (i & 0xff0000) >> 16;
                int c = Color.argb(255, b, g, r);
                keywordView.setTextColor(c);
            }
            catch (NumberFormatException e) {
                // Unparsable text falls back to black; a null color leaves the current text color
                // unchanged.
                keywordView.setTextColor(Color.BLACK);
            }
        }

        TextView memoView = view.findViewById(R.id.memo);
        if (record.getRecord_memo() != null) {
            memoView.setText(record.getRecord_memo());
        }
        else {
            memoView.setText("");
        }
    }
}
