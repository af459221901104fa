/*
 * Queues bitmap jobs and runs them first in, first out on one daemon worker thread. load adds a
 * job and wakes the worker; start creates the thread; stopLoading clears the queue, ends the
 * thread and cancels the dropped jobs. All queue and state changes happen under the object's lock.
 */
package app.loader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs bitmap jobs one at a time, in the order they were given, on its own thread.
 */
public class BitmapLoader {

    private final LinkedList<BitmapCallback> queue = new LinkedList<>();
    private Thread worker = null;
    private boolean running = false;

    public synchronized void start() {
        // While a worker exists a second start does nothing; after stopLoading clears it, start
        // creates a new thread.
        if (worker != null) {
            return;
        }
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, "BitmapLoader");
        // A daemon thread does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void load(BitmapCallback callback) {
        queue.addLast(callback);
        // Wakes the worker waiting on this object; jobs loaded before start wait in the queue
        // until the worker runs.
        notifyAll();
    }

    /** Drops every job not started yet (each is told onCancel) and ends the thread. */
    public void stopLoading() {
        List<BitmapCallback> dropped;
        synchronized (this) {
            running = false;
            dropped = new ArrayList<>(queue);
            queue.clear();
            worker = null;
            notifyAll();
        }
        // onCancel runs outside the lock so callback code never holds it; a job already running is
        // not in the queue and finishes.
        for (BitmapCallback callback : dropped) {
            callback.onCancel();
        }
    }

    private void work() {
        while (true) {
            BitmapCallback next;
            synchronized (this) {
                // The loop rechecks after every wake-up, so a spurious wake-up just waits again.
                while (running && queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Stop wins over queued work: the worker exits once running is false.
                if (!running) {
                    return;
                }
                next = queue.removeFirst();
            }
            // Runs outside the lock so load and stopLoading are not blocked while a job works.
            next.runJob();
        }
    }
}
