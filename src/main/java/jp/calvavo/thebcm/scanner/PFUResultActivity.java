/*
 * Receives the callback URI from the external scanning app and passes it to ScannerLauncher. It
 * then opens StartActivity and closes itself without showing any UI.
 */
package jp.calvavo.thebcm.scanner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

import jp.calvavo.thebcm.start.StartActivity;

public class PFUResultActivity extends Activity
{
  private ScannerLauncher pfuHelper = new ScannerLauncher();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    pfuHelper.init(this,
                false,
                new ScannerLauncher.ScanResultListener()
                {
                  @Override
                  public void onFilesScanned(ArrayList<String> scanImagePaths, boolean duplex)
                  {
                    // Do nothing, we will be on the StartActivity after we finish
                  }
                });

    Uri responseLocation = getIntent().getData();
    pfuHelper.handleCallback(responseLocation);

    // StartActivity opens whatever handleCallback did, and finish keeps this activity off the back
    // stack.
    startActivity(new Intent(this, StartActivity.class));
    finish();
  }
}
