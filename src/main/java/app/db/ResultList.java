/*
 * Wraps an open ORMLite cursor as a sized, indexable list. The row count is read once from the
 * Android cursor, and close releases the cursor.
 */
package app.db;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;

import java.util.Iterator;

public class ResultList<T> implements Iterable<T>{
    private CloseableIterator<T> cursor;
    int position = 0;
    int count = 0;

    public ResultList(CloseableIterator<T> iterator){
        cursor = iterator;
        AndroidDatabaseResults results = (AndroidDatabaseResults)iterator.getRawResults();
        count = results.getCount();
    }

    public void close(){
        cursor.closeQuietly();
    }

    /**
     * Moves the shared cursor by the distance from the last index read, then records the new
     * index. Example: from 3, get(7) moves by +4 and stores 7.
     */
    public synchronized T get(int index) throws java.sql.SQLException{
        cursor.moveRelative(index - position);
        position = index;
        return cursor.current();
    }

    @Override
    public Iterator<T> iterator(){
        return cursor;
    }

    public int size(){
        return count;
    }
}
