/*
 * Shows an error screen whose message text and optional button label come from the launching
 * intent's "message" and "button" extras. Pressing the button only closes the screen. The result
 * is set to RESULT_OK up front, so the caller gets OK whether the button or back closes it.
 */
package jp.calvavo.thebcm.error;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import jp.calvavo.thebcm.R;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setResult(Activity.RESULT_OK);
        String message = getIntent().getStringExtra("message");
        TextView messageView = findViewById(R.id.message);
        messageView.setText(message);

        Button retry = findViewById(R.id.retry);
        String button = getIntent().getStringExtra("button");
        // Without a "button" extra, the button keeps the label from the layout.
        if (button != null)
            retry.setText(button);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
