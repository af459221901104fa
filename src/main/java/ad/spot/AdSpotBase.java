/*
 * Holds one ad spot's ids, status and ad items, and drives their loading and selection. load()
 * moves a NONE or STOP spot to LODING and submits a LoadTask, plus a WatchTask that receives its
 * Future, each on its own thread pool. A PAUSE spot is only put back to START. changeStatus
 * records when ERROR was entered and, on START, fires and drains the queued listeners. expireSpots
 * restarts loading of items whose state and timestamps call for it, and pickDisplayable chooses
 * the DISPLAYABLE item with the earliest last-update. Listener events are posted to the handler
 * rather than called inline.
 */
package ad.spot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告スポットの状態と広告情報を管理する基底クラス
 */
abstract class AdSpotBase {

  /**
   * Volatile so a status written on one thread is seen by reads on others, since load work runs on
   * executor threads.
   */
  volatile SpotStatus status = SpotStatus.NONE;

  protected String html;
  protected String baseUrl;
  protected Date createdDate;
  protected Date displayDate;
  protected AdListener listener;
  protected AdListener pendingListener;
  protected int showTimeOut;
  private AdCallback callback = null;

  /**
   * A Handler built without a Looper binds to the constructing thread's Looper, so every task
   * posted below runs on that thread and the spot must be created on a thread that has one.
   */
  protected final Handler handler = new Handler();

  /**
   * Set only when changeStatus enters ERROR and never cleared here, so it keeps the time of the
   * most recent error.
   */
  private Date errorDate = null;

  // パラメータ一覧
  protected String publisherId = "";
  protected String mediaId = "";
  protected String spotId = "";

  protected int loadCount = 0;
  protected int width = 0;
  protected int height = 0;
  protected int refreshTime = 0;
  protected int retryCount = 0;
  protected int showCount = 0;
  protected int checkInterval = 0;
  protected int maxRetry = 0;
  protected String userAgent = "";
  protected String zoneId = "";

  // 広告情報保持配列
  protected ArrayList<AdLayoutBase> adItems = new ArrayList<>();

  // スポット受信中フラグ
  protected AtomicBoolean loading = new AtomicBoolean();

  // リスナー保持配列
  protected CopyOnWriteArrayList<AdListener> listeners = new CopyOnWriteArrayList<>();

  // デフォルトリスナー
  protected AdListener defaultListener = new DefaultSpotListener(this);

  final SpotStatus getStatus() {
    return status;
  }

  abstract void showAd(
      Activity activity,
      AdListener listener,
      Point location,
      boolean replaceFlag,
      ViewGroup contentView,
      AdSize adSize,
      AdOptions adOptions,
      boolean refresh,
      boolean interstitial,
      boolean overWrap
  );

  /**
   * 広告パラメータの初期値セット
   */
  final void init(Context context, String pId, String mId, String sId) {
    this.publisherId = pId;
    this.mediaId = mId;
    this.spotId = sId;
    // With a null context, showTimeOut keeps its current value (0 for a new spot).
    if (context != null) {
      SharedPreferences prefs = PreferenceManager
          .getDefaultSharedPreferences(context);
      // The key is the fixed prefix followed by the three ids with no separator, e.g. ids "p",
      // "m", "s" give prefix + "pms"; an absent key yields 0.
      showTimeOut = prefs.getInt("ImobileSdkAdsShowTimeOut"
          + publisherId + mediaId + spotId, 0);
      SdkLog.logException(null);
    }
  }

  final void setDisplayDate(Date displayDate) {
    this.displayDate = displayDate;
  }

  /**
   * 広告リスナーを登録する
   *
   */
  final void setListener(AdListener listener) {
    this.listener = listener;
  }

  /**
   * 広告取得リスナーにメッセージを送信する
   *
   */
  final void notifyListeners(AdListener listener, List<SpotEntry> entries) {
    if (listener != null) {
      // The LoadedEventTask runs later on the handler's thread, not inside this call; a null
      // listener drops the notification.
      this.handler.post(new LoadedEventTask(this, listener, entries));
    }
  }

  /**
   * スポットの状態を変更する
   *
   */
  final void changeStatus(SpotStatus newStatus) {
    Objects.toString(newStatus);
    SdkLog.logException(null);

    // getErrorDate reports this moment; other states leave the previous error time in place.
    if (newStatus == SpotStatus.ERROR) {
      errorDate = new Date();
    }

    this.status = newStatus;

    // Each queued listener gets onStarted once per START transition and is then dropped; the
    // copy-on-write list lets addListener run during iteration, and a listener added meanwhile
    // stays queued.
    if (SpotStatus.START == newStatus) {
      if (listeners.size() > 0) {
        for (AdListener entry : listeners) {
          entry.onStarted();
          listeners.remove(entry);
        }
      }
    }

    Objects.toString(newStatus);
    SdkLog.logException(null);
  }

  /**
   * 広告取得失敗日時を返す
   *
   */
  final Date getErrorDate() {
    return this.errorDate;
  }

  abstract void reset();

  /**
   * リスナーを追加する。nullの場合は保持しているリスナーをすべて削除する
   *
   */
  final void addListener(AdListener listener) {
    // Null is treated as a request to empty the queue rather than as an error.
    if (listener != null) {
      listeners.add(listener);
    } else {
      listeners.clear();
    }
  }

  /**
   * Builds the JSON string for the ad view by filling the base response's "result" object with the
   * ids, the test flag, optional size and option params, the refresh time and the callback, then
   * setting status to "succeed".
   */
  final String buildAdData(AdSize adSize, AdOptions adOptions,
                           Boolean isIconAds) throws AdException {
    // スポットからadViewに渡す情報を作成する
    JSONObject json = JsonFactory.createBaseResponse();
    try {
      JSONObject result = json.getJSONObject("result");
      result.put("pid", publisherId);
      result.put("mid", mediaId);
      result.put("sid", spotId);
      result.put("test", DebugConfig.isTestMode().toString());
      if (adSize != null) {
        result.put("iconParams", adSize.toJson());
      }
      if (adOptions != null) {
        result.put("nativeAdParams", adOptions.toJson());
      }
      // isIconAds is unboxed here, so it must not be null. Icon ads always get refresh time 0,
      // other ads get the spot's refreshTime.
      if (isIconAds) {
        result.put("refreshTime", 0);
      } else {
        result.put("refreshTime", refreshTime);
      }
      result.put("showType", callback);
      json.put("status", "succeed");
    } catch (JSONException e) {
      e.getMessage();
      SdkLog.logDebug("Spot data to ad view data create.", "parse");
      throw new AdException(AdError.RESPONSE);
    }
    return json.toString();
  }

  public final void setCallback(AdCallback callback) {
    this.callback = callback;
  }

  public final AdCallback getCallback() {
    return callback;
  }

  final void postShowEvent(AdListener targetListener) {
    if (targetListener != null) {
      this.handler.post(new ShowEventTask(this, targetListener));
    }
  }

  final String getPublisherId() {
    return publisherId;
  }

  final String getMediaId() {
    return mediaId;
  }

  final String getSpotId() {
    return spotId;
  }

  final String getHtml() {
    return this.html;
  }

  final String getBaseUrl() {
    return this.baseUrl;
  }

  final int getShowTimeOut() {
    return this.showTimeOut;
  }

  final void load() {

    // Only NONE and STOP fall through to start a new fetch. PAUSE resumes to START without
    // fetching, and any other status, such as LODING, START or ERROR, returns, so a repeat call
    // while loading does nothing.
    switch (status) {
      case NONE:
      case STOP:
        break;
      case PAUSE:
        changeStatus(SpotStatus.START);
        return;
      default:
        return;
    }

    // Status becomes LODING before the tasks are submitted, so a later call to load returns early.
    changeStatus(SpotStatus.LODING);

    LoadTask task = new LoadTask(this, this);
    // Each call creates a new cached thread pool. WatchTask gets the load Future and runs on a
    // second new pool.
    Future loadTaskResult = Executors.newCachedThreadPool().submit(task);

    WatchTask watchTask = new WatchTask(this, loadTaskResult, this);
    Executors.newCachedThreadPool().submit(watchTask);
  }

  /**
   * 状態に応じて再読み込みが必要な広告の読み込みを開始する
   */
  final void expireSpots() {
    // Nothing is reloaded when no check interval is set (0) or the spot is STOPped or in ERROR.
    if (checkInterval == 0 || status == SpotStatus.STOP || status == SpotStatus.ERROR) {
      return;
    }

    Calendar calendar = Calendar.getInstance();

    for (AdLayoutBase adItem : adItems) {
      boolean targetItem = false;

      Objects.toString(adItem.getState());
      SdkLog.logException(null);
      switch (adItem.getState()) {
        case NONE:
        case DISPLAYED:
        case EXPIRED:
          targetItem = true;
          break;
        // A LODING item restarts only once now is more than 60 s past its next-update time, e.g.
        // next update at t means reload after t+60 s.
        case LODING:
          calendar.setTime(adItem.getNextUpdate());
          calendar.add(Calendar.SECOND, 60);
          if (new Date().compareTo(calendar.getTime()) > 0) {
            targetItem = true;
          }
          break;
        // For DISPLAYABLE items getLastUpdate acts as an expiry time, and the item reloads once it
        // has passed.
        case DISPLAYABLE:
          if (new Date().compareTo(adItem.getLastUpdate()) > 0) {
            targetItem = true;
          }
          break;
        // Errored items get the same 60 s grace after their next-update time before a retry.
        case ERROR:
        case SCRIPT_ERROR:
          calendar.setTime(adItem.getNextUpdate());
          calendar.add(Calendar.SECOND, 60);
          if (new Date().compareTo(calendar.getTime()) > 0) {
            targetItem = true;
          } else {
            SdkLog.logException(null);
          }
          break;
        default:
          break;
      }

      if (targetItem) {
        adItem.startLoading(this);
      }
    }

    SdkLog.logException(null);
  }

  /**
   * 表示可能な広告のうち getLastUpdate が最も早いものを返す。過ぎているものは EXPIRED にする
   */
  final AdLayoutBase pickDisplayable() {
    AdLayoutBase displayable = null;
    for (AdLayoutBase entry : adItems) {
      if (entry.getState() == AdState.DISPLAYABLE) {
        // A passed item is marked EXPIRED and skipped, and expireSpots will later treat it as a
        // reload target.
        if (new Date().compareTo(entry.getLastUpdate()) > 0) {
          entry.setState(AdState.EXPIRED);
          continue;
        }

        if (displayable == null) {
          displayable = entry;
        } else {
          // Keeps the earliest last-update, e.g. items at 12:05 and 12:03 yield the 12:03 one.
          // Ties keep the earlier list entry, and null is returned if nothing qualifies.
          if (displayable.getLastUpdate().after(entry.getLastUpdate())) {
            displayable = entry;
          }
        }
      }
    }
    return displayable;
  }

}
