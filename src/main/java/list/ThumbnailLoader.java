/*
 * getThumbnail answers from the LRU cache, or records a Job and starts the single worker. The
 * worker repeatedly drops jobs far from the last requested row, loads the newest remaining one
 * over an HTTP session from AppPreferences, and posts the result to the main thread. deliver
 * caches the bitmap and asks the adapter to redraw, so the next getThumbnail for that row hits the
 * cache. The queue and the requested and failed sets are shared between threads under the queue
 * lock. attach must run before any loading, and release stops the worker until attach creates a
 * new one.
 */
package list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ListView;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.request.CardImageRequest;
import api.request.CsrfRequest;
import api.request.MobileLoginExecutor;
import api.request.RequestContext;
import api.request.RequestFactory;

import app.db.AppPreferences;

import jp.calvavo.thebcm.list.CardListAdapter;

/**
 * Loads the card thumbnails of a card list in the background, one at a time, and keeps them in a
 * memory cache. getThumbnail returns null while a thumbnail is loading and a 1x1 bitmap when the
 * card has no image; the adapter is told to redraw as each thumbnail arrives.
 */
public class ThumbnailLoader {

    /** Thumbnails kept in memory. */
    private static final int CACHE_SIZE = 200;

    /** Requests further than this from the last row asked for are dropped; they are asked again
     * when their row comes back on screen. */
    private static final int POSITION_WINDOW = 50;

    /**
     * LruCache counts entries here, not bytes, because sizeOf is not overridden, so up to
     * CACHE_SIZE bitmaps of any size are kept.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_SIZE);
    /**
     * The set updates after a load, the cache writes and the reset of running all happen on the
     * main thread through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Waiting requests, newest last; the newest is loaded first, so the rows on screen come
     * first. Guarded by itself. */
    private final ArrayDeque<Job> queue = new ArrayDeque<Job>();
    /** Sync ids queued or loading, and ids whose load failed (not asked again until reset). */
    private final Set<String> requested = new HashSet<String>();
    private final Set<String> failed = new HashSet<String>();

    /**
     * A single thread, so loads never overlap and current holds at most one executor.
     */
    private ExecutorService worker;
    private AppPreferences preferences;
    private ListView listView;
    private CardListAdapter adapter;

    private volatile boolean paused = false;
    /**
     * running stays true from startWorker until the end of the loop is handled on the main thread,
     * which prevents a second loop from being submitted.
     */
    private volatile boolean running = false;
    /** Raised by reset(); results of an older generation are dropped. */
    private volatile int generation = 0;
    private volatile MobileLoginExecutor<byte[]> current;
    /**
     * Records the last row that missed the cache; nextJob measures distance from it, and rows
     * served from the cache do not move it.
     */
    private volatile int lastPosition = 0;

    private static class Job {
        final String syncId;
        final int position;
        /**
         * The generation at request time, which deliver compares with the current value.
         */
        final int generation;

        Job(String syncId, int position, int generation) {
            this.syncId = syncId;
            this.position = position;
            this.generation = generation;
        }
    }

    public ThumbnailLoader() {
    }

    public void attach(AppPreferences preferences, ListView listView) {
        this.preferences = preferences;
        this.listView = listView;
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
    }

    public void setAdapter(CardListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Called from the adapter on the main thread for the row at position.
     */
    public Bitmap getThumbnail(String syncId, int position) {
        Bitmap bitmap = cache.get(syncId);
        if (bitmap != null) {
            return bitmap;
        }
        lastPosition = position;
        synchronized (queue) {
            // An id already queued, loading or failed is not queued again, so repeated redraws add
            // no duplicates, and a failed id keeps returning null until reset.
            if (!requested.contains(syncId) && !failed.contains(syncId)) {
                requested.add(syncId);
                queue.addLast(new Job(syncId, position, generation));
            }
        }
        startWorker();
        return null;
    }

    /** Forgets every thumbnail and request, for a list that is loaded again. */
    public void reset() {
        // Raising the generation first makes any load already running be discarded on delivery; it
        // does not stop that load.
        generation++;
        synchronized (queue) {
            queue.clear();
            requested.clear();
            failed.clear();
        }
        cache.evictAll();
    }

    public void pause() {
        // The worker checks paused only between jobs, so the job in progress still finishes.
        paused = true;
    }

    public void resume() {
        paused = false;
        startWorker();
    }

    /** The view is gone: stop the request in progress and drop the view references. */
    public void detachView() {
        // Results still on the way belong to the old view and are dropped.
        generation++;
        listView = null;
        adapter = null;
        // A cancelled load usually ends in the exception path, but its delivery is dropped because
        // the generation changed, so the id is not marked failed.
        MobileLoginExecutor<byte[]> executor = current;
        if (executor != null) {
            executor.cancel();
        }
        // failed is kept here, so ids that failed are still not requested after a new view
        // attaches; only reset clears it.
        synchronized (queue) {
            queue.clear();
            requested.clear();
        }
    }

    public void release() {
        detachView();
        if (worker != null) {
            // shutdownNow interrupts a load in progress, and a later attach creates a new
            // executor.
            worker.shutdownNow();
            worker = null;
        }
        cache.evictAll();
    }

    private void startWorker() {
        // preferences is null until attach, so nothing can load before attach.
        if (paused || running || worker == null || preferences == null) {
            return;
        }
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
        }
        running = true;
        // One session is created on the calling thread and used for every job in this run of the
        // loop.
        final RequestContext session = preferences.createHttpSession();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                loadQueued(session);
            }
        });
    }

    /** Runs on the worker thread until the queue is empty or the helper is paused. */
    private void loadQueued(RequestContext session) {
        // When paused, the loop stops between jobs and the queued jobs remain; resume() starts a
        // new loop.
        while (!paused) {
            Job job = nextJob();
            if (job == null) {
                break;
            }
            Bitmap bitmap = null;
            boolean ok = true;
            try {
                bitmap = load(session, job.syncId);
            } catch (Exception ex) {
                ok = false;
            }
            // A failed load delivers a null bitmap with ok false, which marks the id failed
            // without caching anything.
            deliver(job, bitmap, ok);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                running = false;
                // Requests may have arrived while the worker was finishing.
                startWorker();
            }
        });
    }

    private Job nextJob() {
        synchronized (queue) {
            // For example, with lastPosition 120 and POSITION_WINDOW 50, jobs for rows 60 and 171
            // are dropped and removed from requested, rows 70 through 170 stay, and the newest
            // survivor is loaded.
            int position = lastPosition;
            Iterator<Job> it = queue.iterator();
            while (it.hasNext()) {
                Job job = it.next();
                if (Math.abs(job.position - position) > POSITION_WINDOW) {
                    it.remove();
                    requested.remove(job.syncId);
                }
            }
            return queue.pollLast();
        }
    }

    private Bitmap load(RequestContext session, final String syncId) throws Exception {
        MobileLoginExecutor<byte[]> executor = new MobileLoginExecutor<byte[]>();
        // The executor is published so that detachView, on another thread, can cancel this
        // request; it is cleared in finally whatever the outcome.
        current = executor;
        try {
            byte[] data = executor.execute(session, new RequestFactory<byte[]>() {
                @Override
                public CsrfRequest<byte[]> create(InetSocketAddress address, String appVersion,
                                                  List<String> cookies) {
                    return new CardImageRequest(address, appVersion, cookies, syncId,
                            "thumbnail", 1);
                }
            });
            Bitmap bitmap = null;
            if (data != null) {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            if (bitmap == null) {
                // No image on the server (or none that decodes): the adapter draws NO IMAGE.
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            return bitmap;
        } finally {
            current = null;
        }
    }

    private void deliver(final Job job, final Bitmap bitmap, final boolean ok) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread. A job from before the last reset or detachView is
                // ignored completely, because those calls already cleared its requested entry.
                if (job.generation != generation) {
                    return;
                }
                synchronized (queue) {
                    requested.remove(job.syncId);
                    if (!ok) {
                        failed.add(job.syncId);
                    }
                }
                // bitmap is null only after a failed load; a card without an image still delivers
                // the 1x1 bitmap.
                if (bitmap != null) {
                    cache.put(job.syncId, bitmap);
                    // The adapter is asked to redraw only while a view is attached, but the bitmap
                    // stays cached either way.
                    if (adapter != null && listView != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
