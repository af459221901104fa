/*
 * Fixes ResultList to ScanImage, so listImages can return a typed, indexable cursor over image
 * rows.
 */
package app.db;

import com.j256.ormlite.dao.CloseableIterator;

import jp.calvavo.thebcm.data.ScanImage;

public class ScanImageList extends ResultList<ScanImage> {
    public ScanImageList(CloseableIterator<ScanImage> iterator){
        super(iterator);
    }
}
