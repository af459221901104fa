/*
 * Shows the caller-lookup result as a full-screen overlay window above other apps. The first call
 * to show inflates the layout, binds its views and adds the window; later calls only update the
 * texts for the given SearchStatus. hide removes the window and clears drawerView, so the next
 * show builds a new view and binds it again. windowManager and the bound views are shared between
 * show and hide, and prepare and release do nothing.
 */
package jp.calvavo.thebcm.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.common.Utils;

import drawer.PhoneCallDrawer;
import drawer.SearchStatus;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;

public class WindowPhoneCallDrawer implements PhoneCallDrawer {

    /**
     * null means no window is attached; show and hide both use this as their guard.
     */
    private View drawerView = null;
    /**
     * Set by show when it adds the view, and later read by hide; it is only used while drawerView
     * is non-null.
     */
    private WindowManager windowManager;

    @BindView(R.id.ruby) TextView rubyView;
    @BindView(R.id.name) TextView nameView;
    @BindView(R.id.company) TextView companyView;
    @BindView(R.id.assign) TextView assignView;
    @BindView(R.id.owner_frame) ViewGroup ownerFrame;
    @BindView(R.id.owner_name) TextView ownerNameView;

    @Override
    public void prepare(Context context) {
        // empty
    }

    @Override
    public void release(Context context) {
        // empty
    }

    @Override
    public void hide(Context context) {
        // Because of this guard, hide may be called before any show, or called twice, without
        // calling removeView on a view that is not attached.
        if (drawerView != null) {
            windowManager.removeView(drawerView);
            drawerView = null;
        }
    }

    @Override
    public void show(Context context, SearchStatus status, String phoneNumber, Card card, String ownerName, Bitmap ownerPhoto, Intent intent) {
        if (drawerView == null) {
            int windowType;
            // TYPE_APPLICATION_OVERLAY is the overlay type offered from O on; older releases use
            // TYPE_SYSTEM_OVERLAY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            }

            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

            // MATCH_PARENT in both directions covers the screen, FLAG_NOT_FOCUSABLE keeps key
            // input with the window underneath, and TRANSLUCENT lets transparent parts of the
            // layout show through.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            drawerView = LayoutInflater.from(context).inflate(R.layout.phone_call, null);
            // Binding must follow the inflate and come before the setText calls below, because
            // those calls write into the fields that bind sets.
            ButterKnife.bind(this, drawerView);

            windowManager.addView(drawerView, layoutParams);
        }

        drawerView.setVisibility(View.VISIBLE);

        // Statuses other than these three change no text, so the previous contents stay visible.
        if (status == SearchStatus.SEARCHING) {
            rubyView.setText("");
            nameView.setText(R.string.phone_call_searching_short);
            companyView.setText(phoneNumber);
            assignView.setText("");
            ownerFrame.setVisibility(View.GONE);
        }
        else if (status == SearchStatus.NOT_FOUND) {
            rubyView.setText("");
            nameView.setText(R.string.phone_call_not_found_short);
            companyView.setText(phoneNumber);
            assignView.setText("");
            ownerFrame.setVisibility(View.GONE);
        }
        else if (status == SearchStatus.FOUND) {
            // The FOUND branch reads from card, so callers must pass a non-null card with this
            // status.
            rubyView.setText(Utils.formatNameWithSpace(card.getLnamer(), card.getFnamer(), card.getNameorder()));
            nameView.setText(Utils.formatNameWithSpace(card.getLname(), card.getFname(), card.getNameorder()));
            companyView.setText(card.getCname());
            assignView.setText(card.getAssign());
            // The owner frame is shown only when an owner name is given; otherwise it is hidden,
            // so a name from an earlier call does not stay on screen.
            if (ownerName != null) {
                ownerFrame.setVisibility(View.VISIBLE);
                ownerNameView.setText(ownerName);
            } else {
                ownerFrame.setVisibility(View.GONE);
            }
        }
    }
}
