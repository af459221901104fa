/*
 * Keeps a history of text the user has entered, one row per distinct type and text. listCards
 * reads it newest first. recordUsage either refreshes a matching row's lastUsed or inserts a new
 * row and trims the oldest of that type, both in one transaction.
 */
package app.db;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import jp.calvavo.thebcm.data.InputCardItem;

public class InputCardRepository {
    private final ConnectionSource connectionSource;

    public InputCardRepository(Context context) {
        Context appContext = context.getApplicationContext();
        ScanDatabaseHelper helper = new ScanDatabaseHelper(appContext);
        this.connectionSource = new AndroidConnectionSource(helper);
    }

    public void close() {
        connectionSource.closeQuietly();
    }

    /**
     * Sorts by lastUsed descending and breaks ties by type ascending, so the most recently used
     * entries of any type come first.
     */
    public List<InputCardItem> listCards() throws SQLException {
        Dao<InputCardItem, Integer> dao = DaoManager.createDao(connectionSource, InputCardItem.class);
        QueryBuilder<InputCardItem, Integer> queryBuilder = dao.queryBuilder();
        queryBuilder
            .orderBy("lastUsed", false)   // descending
            .orderBy("type", true)
            ;
        return queryBuilder.query();
    }

    public void recordUsage(final int type, final String text) throws SQLException {
        // Empty text is never stored; a null text throws NullPointerException here.
        if (text.length() == 0) return;

        final Dao<InputCardItem, Integer> dao = DaoManager.createDao(connectionSource, InputCardItem.class);

        QueryBuilder<InputCardItem,Integer> cardQuery = dao.queryBuilder();
        Where<InputCardItem,Integer> where = cardQuery.where();
        where
            .eq("type", type)
            .and().eq("text", text);
        List<InputCardItem> existingCards = cardQuery.query();

        if (existingCards.size() >= 1) {
            InputCardItem item = existingCards.get(0);
            item.updateLastUsed();
            dao.update(item);
        } else {
            // Insert and trim run in one transaction, so the row count for a type changes only
            // when both steps succeed.
            TransactionManager.callInTransaction(connectionSource, new Callable<Void>(){
                @Override
                public Void call() throws SQLException {
                    InputCardItem newItem = InputCardItem.create(type, text);
                    dao.create(newItem);

                    // Selects only the row at offset 10 in this type's newest-first order, the
                    // eleventh most recent. Example: with ten cards of type 2 stored, inserting
                    // another makes eleven and deletes the oldest, leaving ten. Only one row is
                    // removed per insert.
                    QueryBuilder<InputCardItem, Integer> query = dao.queryBuilder();
                    query
                        .selectColumns("id")
                        .offset(10L)
                        .limit(1L)
                        .orderBy("lastUsed", false)
                        .where().eq("type", type);
                    List<InputCardItem> unusedItems = query.query();
                    for (InputCardItem item: unusedItems) {
                        dao.delete(item);
                    }
                    return null;
                }
            });
        }
    }
}
