/*
 * Base of a BitmapLoader job; runJob fixes the order in which the loader calls its steps.
 */
package app.loader;

/**
 * One job of a {@link BitmapLoader}. onStart and onLoaded run on the loader's thread; onCancel runs
 * on the thread that stops the loader, for jobs that never ran.
 */
public abstract class BitmapCallback {

    protected abstract void onStart();

    protected abstract void onLoaded();

    public abstract void onCancel();

    /**
     * Final and package-private, so only the loader runs it, and onStart always precedes onLoaded.
     */
    final void runJob() {
        onStart();
        onLoaded();
    }
}
