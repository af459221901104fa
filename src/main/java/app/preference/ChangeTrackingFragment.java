/*
 * Lets a settings fragment report whether the user changed anything.
 */
package app.preference;

/**
 * A settings fragment that can tell its activity whether the user changed something, so the
 * activity can return RESULT_OK only when the caller has to reload.
 */
public interface ChangeTrackingFragment {
	boolean isUpdated();
}
