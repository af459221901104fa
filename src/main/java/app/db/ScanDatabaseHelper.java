/*
 * Creates the schema of the tbm.sqlite3 database at version 1: a ScanImage table holding each
 * scanned page's original and edited image blobs with angle and rotation, and an InputCardItem
 * table of typed text entries with a last-used time.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScanDatabaseHelper extends SQLiteOpenHelper {

    public ScanDatabaseHelper(Context context) {
        super(context, "tbm.sqlite3", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ScanImage(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sequence INTEGER NOT NULL," +
                "side INTEGER NOT NULL," +
                "src BLOB NOT NULL," +
                "edited BLOB NOT NULL," +
                "angle INTEGER NOT NULL," +
                "rotated INTEGER NOT NULL" +
                ")");
        // The composite index lets lookups by sequence, or by sequence and side together, use the
        // index.
        db.execSQL("CREATE INDEX ScanImageIndex ON ScanImage(sequence,side)");

        db.execSQL("CREATE TABLE InputCardItem(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type INTEGER NOT NULL," +
                "text TEXT NOT NULL," +
                "lastUsed INTEGER NOT NULL" +
                ")");
        // Lets queries that filter by type and order by lastUsed read rows in index order instead
        // of sorting.
        db.execSQL("CREATE INDEX InputCardItemIndex ON InputCardItem(type,lastUsed)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
