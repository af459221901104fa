/*
 * Turns a lookup result into one high-priority call notification under a fixed id, so every show
 * replaces the previous one in place and both hide and release remove it. On Android 8.0 and later
 * prepare must run before show, since it creates the channel the builder names. A found card gives
 * name, company and assignment; otherwise the phone number is shown under a not-found or searching
 * title.
 */
package drawer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.common.Utils;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.data.Card;

/**
 * Shows the caller as notification 1 (StartActivity cancels the same id): name as title, company
 * and assignment as text, the card image as large icon; a tap opens the given intent.
 */
public class NotificationCallDrawer implements PhoneCallDrawer {

    private static final int NOTIFY_ID = 1;
    private static final String CHANNEL_ID = "phone_call";

    private NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void prepare(Context context) {
        // Channels exist only from API 26; on older versions the channel id given to the builder
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.category_phone_call), NotificationManager.IMPORTANCE_HIGH);
            getManager(context).createNotificationChannel(channel);
        }
    }

    /**
     * The service stops only when the call lookup is turned off, so the last caller goes with it.
     */
    @Override
    public void release(Context context) {
        getManager(context).cancel(NOTIFY_ID);
    }

    @Override
    public void hide(Context context) {
        getManager(context).cancel(NOTIFY_ID);
    }

    @Override
    public void show(Context context, SearchStatus status, String phoneNumber, Card card, String ownerName, Bitmap ownerPhoto,
            Intent intent) {
        // Auto-cancel removes the notification once the user taps it, so a tap both opens the
        // intent and clears the caller.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_phone_call)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        // A FOUND status with a null card falls through to the final branch and is shown as still
        // searching.
        if (status == SearchStatus.FOUND && card != null) {
            builder.setContentTitle(Utils.formatNameWithSpace(card.getLname(), card.getFname(), card.getNameorder()));
            StringBuilder text = new StringBuilder();
            if (!Utils.isNullOrEmpty(card.getCname())) {
                text.append(card.getCname());
            }
            if (!Utils.isNullOrEmpty(card.getAssign())) {
                // The space goes in only when both parts exist: "North" and "Sales" give "North
                // Sales", the assignment alone gives "Sales", and neither gives an empty text.
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(card.getAssign());
            }
            builder.setContentText(text.toString());
            // The owner name appears as sub-text only for a found card.
            if (ownerName != null) {
                builder.setSubText(ownerName);
            }
        } else if (status == SearchStatus.NOT_FOUND) {
            builder.setContentTitle(context.getString(R.string.phone_call_not_found_short));
            builder.setContentText(phoneNumber);
        } else {
            builder.setContentTitle(context.getString(R.string.phone_call_searching_short));
            builder.setContentText(phoneNumber);
        }

        // The large icon is set whenever a photo is given, whatever the status.
        if (ownerPhoto != null) {
            builder.setLargeIcon(ownerPhoto);
        }
        if (intent != null) {
            // FLAG_IMMUTABLE: from targetSdk 31 on, a PendingIntent without a mutability flag throws.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        Notification notification = builder.build();
        getManager(context).notify(NOTIFY_ID, notification);
    }
}
