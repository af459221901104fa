// Stand-in for Google Play services' sign-in screen (com.google.android.gms.auth.api.signin.internal.SignInHubActivity, play-services-auth).
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The account chooser. The user types the e-mail address of the account; the local stand-in
 * service (system property "thebcm.standins", POST /google/signin) answers with the account's
 * Google user id and a one-time server auth code. The result intent carries the id (EXTRA_ID) and,
 * when the app asked for one (EXTRA_SERVER_CLIENT_ID), the code (EXTRA_SERVER_AUTH_CODE). A run
 * may as well supply a result intent with these extras itself. Back cancels.
 */
public class SignInHubActivity extends Activity {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";

    private EditText emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        emailView = new EditText(this);
        emailView.setHint("E-mail");
        layout.addView(emailView);
        Button signInView = new Button(this);
        signInView.setText("Sign in");
        signInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn(emailView.getText().toString().trim());
            }
        });
        layout.addView(signInView);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }

    private void signIn(final String email) {
        final String base = System.getProperty("thebcm.standins");
        if (email.isEmpty() || base == null) {
            emailView.setError(base == null ? "No sign-in service" : "E-mail");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject account = post(base + "/google/signin",
                            "email=" + URLEncoder.encode(email, "UTF-8"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finishWith(account);
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emailView.setError(e.toString());
                        }
                    });
                }
            }
        }).start();
    }

    private void finishWith(JSONObject account) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, account.optString("id"));
        // The result holds only the id and, when asked for, the code. Unlike the real sign-in
        // screen, it never returns an id token, e-mail or profile, whatever the options requested.
        if (getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
            data.putExtra(EXTRA_SERVER_AUTH_CODE, account.optString("serverAuthCode"));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
