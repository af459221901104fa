/*
 * Entry point that cancels the notification with ID 1, starts SplashActivity and finishes at once,
 * so it doesn't remain in the back stack.
 */
package jp.calvavo.thebcm.start;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import jp.calvavo.thebcm.splash.SplashActivity;

public class StartActivity extends Activity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager nm =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                nm.cancel(1);
		Intent intent = new Intent(this, SplashActivity.class);
		startActivity(intent);
		finish();
    }
}
