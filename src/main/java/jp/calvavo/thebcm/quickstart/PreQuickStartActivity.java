/*
 * Decides, when the screen opens, whether QuickStartActivity gets the stored mobile token, and
 * closes as soon as that screen returns. With stored cookies or no stored token it launches at
 * once without a token; otherwise a non-cancelable dialog lets the user continue with the token
 * (login) or without it (other). The launched flag, saved across recreation, keeps the launch from
 * repeating.
 */
package jp.calvavo.thebcm.quickstart;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import jp.calvavo.thebcm.R;

import app.db.AppPreferences;

import app.text.StringUtils;

public class PreQuickStartActivity extends AppCompatActivity {
    private AppPreferences session;
    private boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_quick_start);
        ButterKnife.bind(this);

        session = new AppPreferences(this);
        // Captured once here; the login choice passes this value even though the check below reads
        // the preferences again.
        final String mobileToken = session.getMobileToken();

        View dialogView = getLayoutInflater().inflate(
                R.layout.pre_quick_start_dialog, null);
        TextView loginView = dialogView.findViewById(R.id.login);
        TextView otherView = dialogView.findViewById(R.id.other);

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchQuickStart(mobileToken);
            }
        });

        otherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchQuickStart(null);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_confirm_login);
        builder.setView(dialogView);
        builder.setCancelable(false);
        Dialog dialog = builder.create();

        // Skipped on recreation once QuickStartActivity was launched, so it is not launched a second
        // time; a screen recreated while the dialog was showing shows it again.
        launched = savedInstanceState != null && savedInstanceState.getBoolean("launched");
        if (!launched) {
            // Example: cookies present, or no token stored, starts QuickStartActivity with a null
            // token; no cookies and a stored token leave the choice to the dialog.
            if (session.getStoredCookies() != null || StringUtils.isEmpty(session.getMobileToken())) {
                launchQuickStart(null);
            } else {
                dialog.show();
            }
        }
    }

    private void launchQuickStart(String mobileToken) {
        // Set before starting so onSaveInstanceState records it if this screen is recreated while
        // the child is on top.
        launched = true;
        Intent intent = new Intent(this, QuickStartActivity.class);
        intent.putExtra("mobileToken", mobileToken);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("launched", launched);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the only one this screen starts; any result, even a cancel, ends this
        // screen.
        if (requestCode == 1) {
            finish();
        }
    }
}
