/*
 * Forwards phone-state broadcasts to PhoneCallService, but only while the call feature is enabled
 * in settings.
 */
package jp.calvavo.thebcm.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.preference.SettingFragment;

/**
 * 電話イベントを検知して、必要ならサービスを実行する。
 */
public class PhoneStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SettingFragment.isPhoneCall(context)) {
            // 着信状態を取得
            String state = intent.getStringExtra("state");
            // The number may be null, and the service then ignores the ringing state.
            String number = intent.getStringExtra("incoming_number");

            // サービスを起動
            Intent serviceIntent = new Intent(context, PhoneCallService.class);
            // "incoming_number" is passed on under the key "number", which is the key the service
            // reads.
            serviceIntent.putExtra("state", state);
            serviceIntent.putExtra("number", number);
            context.startService(serviceIntent);
        }
    }
}
