/*
 * Shows the terms-of-service layout and reports the user's answer as the activity result; because
 * refusing and simply leaving both return RESULT_CANCELED, the caller tells them apart by the
 * disagree extra.
 */
package jp.calvavo.thebcm.quickstart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import jp.calvavo.thebcm.R;

/**
 * 利用規約画面です
 *
 * 同意すると RESULT_OK、同意しないと RESULT_CANCELED と extra disagree=true を返します。
 * 戻るボタンでは何も答えずに閉じます (RESULT_CANCELED のみ)。
 */
public class TermOfServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_of_service);
        // This default is in place from creation, so any exit without a button press reports
        // cancelled with no data; each button overwrites it just before finish().
        setResult(RESULT_CANCELED);

        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        findViewById(R.id.disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh Intent carries only the flag, so result data is non-null only on this
                // path.
                Intent data = new Intent();
                data.putExtra("disagree", true);
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
    }
}
