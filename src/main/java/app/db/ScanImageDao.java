/*
 * Stores scanned card images as ScanImage rows. Each row has a sequence number shared by one
 * card's pages and a side, 0 for front and 1 for back. importImages turns JPEG files into rows and
 * then empties the scan directory; the other methods read, list, delete, count or swap rows.
 * Object-returning reads name their columns, so src is loaded only by getImageWithSource and
 * edited only by getEditedBytes.
 */
package app.db;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import jp.calvavo.thebcm.data.ScanImage;
import jp.calvavo.thebcm.scanner.ScannerLauncher;

import app.error.ImageException;

import imaging.ImageProcessingException;
import imaging.ImageProcessor;
import imaging.ImageProcessorFactory;
import imaging.ProcessedImage;

public class ScanImageDao {
    private final ConnectionSource connectionSource;
    private ImageProcessor processor = ImageProcessorFactory.create();

    public ScanImageDao(Context context) {
        Context appContext = context.getApplicationContext();
        ScanDatabaseHelper helper = new ScanDatabaseHelper(appContext);
        this.connectionSource = new AndroidConnectionSource(helper);
    }

    /**
     * Reads the whole file into a buffer sized from File.length. Any IOException becomes an
     * ImageException without its cause.
     */
    private byte[] readFileBytes(String path) throws ImageException {
        try {
            File file = new File(path);
            long len = file.length();
            byte[] b = new byte[(int) len];
            FileInputStream inputStream = new FileInputStream(path);
            inputStream.read(b);
            inputStream.close();
            return b;
        } catch (IOException e) {
            throw new ImageException();
        }
    }

    public void deleteAll() throws SQLException{
        Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);
        DeleteBuilder<ScanImage,Long> builder = dao.deleteBuilder();
        builder.delete();
    }

    public void close(){
        connectionSource.closeQuietly();
    }

    public void deleteOldestSequence() throws SQLException {
        Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);

        // Removes every row sharing the smallest sequence number, both front and back.
        long oldestSequence = dao.queryRawValue("SELECT MIN(sequence) FROM ScanImage");
        DeleteBuilder<ScanImage, Long> builder = dao.deleteBuilder();
        builder
                .where()
                .eq("sequence", oldestSequence);
        builder.delete();
    }

    public void deleteSequence(long id) throws SQLException {
        Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);
        List<ScanImage> scanImages;
        // The image is read only for its sequence. For an unknown id, getImage returns null and
        // getSequence throws NullPointerException.
        ScanImage scanImage = getImage(id);
        // Selects only ids, since each matching row is then deleted by id; this removes every side
        // of the card.
        QueryBuilder<ScanImage, Long> builder = dao.queryBuilder();
        builder
            .selectColumns("id")
            .where()
            .eq("sequence", scanImage.getSequence());
        scanImages = builder.query();
        for (ScanImage si : scanImages) {
            dao.deleteById(si.getId());
        }
    }

    public int countSequences() throws SQLException {
        Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);
        // Counts cards rather than images, because a duplex card's two rows share one sequence.
        long count = dao.queryRawValue("SELECT COUNT(DISTINCT sequence) FROM ScanImage");
        return (int)count;
    }

    /**
     * Loads the row without src or edited, and returns null when no row has this id.
     */
    public ScanImage getImage(long id) throws SQLException {
        Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);
        QueryBuilder<ScanImage, Long> queryBuilder = dao.queryBuilder();
        queryBuilder
                .selectColumns("id", "angle", "side", "sequence", "rotated")
                .where()
                .idEq(id);
        return queryBuilder.queryForFirst();
    }

    public byte[] getEditedBytes(long id) throws SQLException {
        Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);
        QueryBuilder<ScanImage, Long> queryBuilder = dao.queryBuilder();
        queryBuilder
                .selectColumns("edited")
                .where()
                .idEq(id);
        // queryForFirst returns null for an unknown id, so this throws NullPointerException rather
        // than returning null.
        return queryBuilder.queryForFirst().getEdited();
    }

    public ScanImage getImageWithSource(long id) throws SQLException {
        Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);
        QueryBuilder<ScanImage, Long> queryBuilder = dao.queryBuilder();
        queryBuilder
                .selectColumns("id", "angle", "side", "sequence", "src", "rotated")
                .where()
                .idEq(id);
        return queryBuilder.queryForFirst();
    }


    /**
     * Orders by sequence and then side, so each card's front comes just before its back. The
     * returned list holds a cursor that stays open until the caller closes it.
     */
    public ScanImageList listImages() throws SQLException{
        Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);
        QueryBuilder<ScanImage, Long> queryBuilder = dao.queryBuilder();
        queryBuilder
                .selectColumns("id", "angle", "side", "sequence", "rotated")
                .orderBy("sequence", true)
                .orderBy("side", true)
        ;
        return new ScanImageList(queryBuilder.iterator());
    }

    /**
     * Pages arrive in scan order. In duplex mode, even indexes are fronts and odd indexes are the
     * backs of the same card; otherwise each file is its own card. Example: four duplex paths give
     * (sequence, side) 1,0 1,1 2,0 2,1, and three simplex paths give 1,0 2,0 3,0. Rows are created
     * one at a time with no transaction, so a failure leaves earlier rows in place.
     */
    public void importImages(List<String> imagePaths, boolean duplex, boolean autoRotate)
            throws SQLException, ImageException, ImageProcessingException {
        int imageNo = 1;
        ProcessedImage processed = null, rotated = null;

        try {
            Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);
            for (int i = 0; i < imagePaths.size(); i++) {
                String path = imagePaths.get(i);
                byte[] jpegData = readFileBytes(path);
                processed = processor.decode(jpegData);
                // Only duplex back pages that decode as portrait (width less than height) are
                // turned 180 degrees, and only when autoRotate is set.
                if (autoRotate && duplex && i % 2 == 1 && processed.getWidth() < processed.getHeight()) {
                    rotated = processor.rotate(processed, 180);
                } else {
                    rotated = null;
                }
                if (rotated != null) {
                    // A rotated image is re-encoded at quality 95; unrotated pages keep their
                    // original file bytes.
                    jpegData = processor.encodeJpeg(rotated, 95);
                }
                processor.release(processed);
                // Setting each handle to null after release keeps the finally block from releasing
                // it a second time.
                processed = null;
                processor.release(rotated);
                rotated = null;

                ScanImage scanImage;
                if (duplex) {
                    if (i % 2 == 0) {
                        scanImage = ScanImage.createNew(imageNo, 0, jpegData); // front side
                        dao.create(scanImage);
                    } else {
                        scanImage = ScanImage.createNew(imageNo, 1, jpegData); // back side
                        dao.create(scanImage);
                        // The card number advances only after the back page, so front and back
                        // share one sequence.
                        imageNo++;
                    }
                } else {
                    scanImage = ScanImage.createNew(imageNo, 0, jpegData); // front side
                    dao.create(scanImage);
                    imageNo++;
                }
            }
        } finally {
            if (processed != null) processor.release(processed);
            if (rotated != null)  processor.release(rotated);
            // Runs on success and failure alike, deleting every file in the scan directory.
            for (File file : (new File(ScannerLauncher.SCAN_DIR)).listFiles()) {
                file.delete();
            }
        }
    }

    public void swapSides(long id) throws SQLException {
        Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);
        // The card must have at least two rows; with only one, swapIds.get(1) throws
        // IndexOutOfBoundsException.
        ScanImage scanImage = getImage(id);

        QueryBuilder<ScanImage,Long> queryBuilder = dao.queryBuilder();
        List<ScanImage> swapIds = queryBuilder
                .orderBy("side", true)
                .selectColumns("id")
                .where()
                .eq("sequence", scanImage.getSequence())
                .query();

        // The row with the lower side becomes 1 and the next becomes 0. Example: ids 5 (side 0)
        // and 6 (side 1) become 5 (side 1) and 6 (side 0). The two updates run separately, without
        // a transaction.
        UpdateBuilder<ScanImage,Long> updateBuilder = dao.updateBuilder();
        updateBuilder
                .updateColumnValue("side", 1)
                .where()
                .idEq(swapIds.get(0).getId());
        updateBuilder.update();
        updateBuilder = dao.updateBuilder();
        updateBuilder
                .updateColumnValue("side", 0)
                .where()
                .idEq(swapIds.get(1).getId());
        updateBuilder.update();
    }

    public void updateImage(ScanImage scanImage) throws SQLException {
        Dao<ScanImage,Long> dao = DaoManager.createDao(connectionSource, ScanImage.class);
        dao.update(scanImage);
    }

};
