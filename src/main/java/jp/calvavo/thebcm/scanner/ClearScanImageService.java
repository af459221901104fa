/*
 * Queued service that deletes every stored scan image record through ScanImageDao when given true;
 * false does nothing. Bound clients reach the instance through LocalBinder.
 */
package jp.calvavo.thebcm.scanner;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.sql.SQLException;

import app.db.ScanImageDao;
import jp.calvavo.thebcm.recg.QueuedTaskService;

public class ClearScanImageService extends QueuedTaskService<Boolean, Void>
{
  public class LocalBinder extends Binder
  {
    public ClearScanImageService getService()
    {
      return ClearScanImageService.this;
    }
  }

  private LocalBinder binder = new LocalBinder();

  @Override
  public Void process(Boolean input) throws SQLException
  {
    if (input)
    {
      ScanImageDao dao = new ScanImageDao(this);
      try
      {
        dao.deleteAll();
      }
      finally
      {
        // The DAO is closed even when deleteAll throws, and the SQLException still propagates from
        // process.
        dao.close();
      }
    }

    return null;
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return binder;
  }
}
