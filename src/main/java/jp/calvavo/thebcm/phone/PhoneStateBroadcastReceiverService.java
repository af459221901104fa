/*
 * Keeps the phone-state receiver registered for as long as this service lives, and keeps the
 * service in the foreground with a notification. onCreate registers both receivers first and then
 * calls startForeground through showForegroundNotification. onDestroy unregisters the same two
 * receivers. The service cannot be bound; it only works while started.
 */
package jp.calvavo.thebcm.phone;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import jp.calvavo.thebcm.R;
import jp.calvavo.thebcm.start.StartActivity;

/**
 * モバイル電話の電話帳検索中を表示します
 */
public class PhoneStateBroadcastReceiverService extends Service {

    /**
     * Both receivers are created with the instance, registered once in onCreate and unregistered
     * once in onDestroy, so each registration has exactly one matching unregister.
     */
    private PhoneStateBroadcastReceiver phoneStateReceiver = new PhoneStateBroadcastReceiver();
    private PhoneStateBroadcastReceiver dummyPhoneStateReceiver = new PhoneStateBroadcastReceiver();

    @TargetApi(Build.VERSION_CODES.O)
    private void createCallWaitChannel() {
        String name = getString(R.string.category_call_wait);
        // This id must equal the one passed to setChannelId in showForegroundNotification, or the
        // notification is posted to a channel that was never created.
        String channelId = "phone_call_wait";

        NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(false);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    private void showForegroundNotification() {
        // The same id is passed to startForeground below; posting another notification with id 2
        // would replace this one.
        int notifyId = 2;
        String channelId = "phone_call_wait";

        // Notification channels exist only from O on, so older releases skip creating the channel
        // and setChannelId has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createCallWaitChannel();
        }

        Intent intent = new Intent(this, StartActivity.class);
        // FLAG_IMMUTABLE: from targetSdk 31 on, a PendingIntent without a mutability flag throws.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_phone_call)
                .setContentTitle(getString(R.string.title_phone_call_guide))
                .setContentText(getString(R.string.phone_call_wait))
                .setContentIntent(pendingIntent)
                .setChannelId(channelId)
                .build();

        startForeground(notifyId, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service runs only while started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The platform call instead of ContextCompat.registerReceiver, which needs androidx.core 1.9
        // (this build uses core 1.1.0). The service runs on O+ only, where this overload exists.
        registerReceiver(dummyPhoneStateReceiver, new IntentFilter("DUMMY_PHONE_STATE"), RECEIVER_NOT_EXPORTED);

        // The receivers are registered before the service becomes a foreground service, so no
        // phone-state broadcast is missed after the notification appears.
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(phoneStateReceiver);
        unregisterReceiver(dummyPhoneStateReceiver);
    }
}
