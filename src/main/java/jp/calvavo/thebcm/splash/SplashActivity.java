/*
 * Launches RequireVersionActivity for a result and, only when it reports RESULT_OK, starts the
 * tutorial or the quick-start screen depending on AppPreferences.isTutorial. Whatever that result,
 * this activity finishes once its own request returns, so it doesn't stay behind the next screen.
 */
package jp.calvavo.thebcm.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import jp.calvavo.thebcm.R;
import app.db.AppPreferences;
import jp.calvavo.thebcm.quickstart.PreQuickStartActivity;
import jp.calvavo.thebcm.tutorial.TutorialActivity;

public class SplashActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult to pick out the version check's result.
     */
    final private int requestCode = 1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.progress).setVisibility(View.GONE);
        startRequireVersionActivity();
    }

    private void startRequireVersionActivity() {
        Intent intent = new Intent(this, RequireVersionActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are ignored and leave this activity open.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                startNextActivity();
            }
            finish();
        }
    }

    private void startNextActivity() {
        AppPreferences settings = new AppPreferences(this);
        Intent intent;
        if (settings.isTutorial()) {
            intent = new Intent(this, TutorialActivity.class);
        } else {
            intent = new Intent(this, PreQuickStartActivity.class);
        }
        startActivity(intent);
    }
}
