/*
 * Finds devices that support scanning, lists them as radio buttons, and runs a business-card scan
 * on the chosen one, handing the page file paths back as the activity result. The network searcher
 * and the device watcher both report to scanListener. That listener adds entries to foundScanners
 * and posts a list refresh to the main-thread handler. The list stays hidden behind the searching
 * view until the 3-second delay has passed and at least one scanner is known. A 10-second timeout
 * shows a retry/cancel dialog if nothing turns up, and searching runs only between onResume and
 * onPause.
 */
package jp.calvavo.thebcm.scanner;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.common.AsyncTaskRunner;
import app.common.BackgroundTask;
import app.common.LifecycleProtector;
import app.common.OrderedMap;
import app.common.PrivacyProtector;
import app.common.Utils;
import app.db.AppPreferences;
import device.DeviceDiscovery;
import device.DeviceInfo;
import error.ErrorHandler;
import model.ScannerEntry;
import network.NetworkDeviceSearcher;
import options.DuplexMode;
import options.Region;
import sdk.SdkContext;
import search.DeviceSearcher;
import watcher.DeviceWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.calvavo.thebcm.R;

public class BrotherScannerActivity extends AppCompatActivity
{
  /**
   * Keyed by scanner id in discovery order; the listener, the timeout and posted refreshes lock on
   * this map because discovery callbacks may run on other threads.
   */
  private OrderedMap<String, ScannerEntry> foundScanners = new OrderedMap<>();
  private Handler handler = new Handler();
  private LifecycleProtector lifecycleHelper;
  private BackgroundTask taskRunner;
  File scanDirectory;
  ErrorHandler errorHandler = new ErrorHandler();

  private DeviceWatcher deviceWatcher;
  private DeviceSearcher networkSearcher;

  private AlertDialog alertDialog;

  private AppPreferences settings;

  private boolean delayElapsed = false;

  /**
   * Searches only the stored address, so a configured IP narrows discovery to one device.
   */
  private void createNetworkSearcher()
  {
    List<String> targets = new ArrayList<>();
    String ipAddress = settings.getBrotherIp();
    // An empty setting falls back to the limited broadcast address, so any responding device on
    // the local network is found.
    if (ipAddress.length() < 1)
    {
      ipAddress = "255.255.255.255";
    }
    targets.add(ipAddress);

    networkSearcher = new NetworkDeviceSearcher(targets);
  }

  /**
   * Shared by the device watcher and the network searcher, so one device can be reported twice.
   */
  private DeviceDiscovery.Listener scanListener = new DeviceDiscovery.Listener()
  {
    @Override
    public void onDeviceFound(DeviceInfo scanner)
    {
      if (!scanner.supports(DeviceInfo.Capability.Scan))
      {
        return;
      }

      synchronized (foundScanners)
      {
        // Repeat reports are dropped by id, so the first report's entry and duplex flag are kept.
        if (foundScanners.containsKey(scanner.getId()))
        {
          return;
        }
        // Duplex is offered only if the Japan-region device lists FlipOnShortEdge, the same mode
        // ScanJob later requests.
        boolean duplex = scanner.getDevice(Region.Japan).getCapabilities().scan.options.duplexModes.contains(DuplexMode.FlipOnShortEdge);
        ScannerEntry entry = new ScannerEntry(duplex, scanner);
        foundScanners.put(scanner.getId(), entry);
        // Views are touched only from the handler's thread, so the rebuild is posted rather than
        // run here.
        scheduleListRefresh();
      }
    }
  };

  /**
   * Fires 10 seconds after a search starts and shows the dialog only if nothing has been found by
   * then.
   */
  private Runnable timeoutRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      synchronized (foundScanners)
      {
        if (foundScanners.size() == 0)
        {
          alertDialog.show();
        }
      }
    }
  };

  /**
   * Shows the found scanners once the initial search delay has passed.
   */
  private Runnable delayRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      delayElapsed = true;

      updateScannerList();
    }
  };

  /**
   * Enable the start button once a scanner was selected.
   *
   * @param entry scanner chosen by the user
   */
  private void selectScanner(final ScannerEntry entry)
  {
    // Each selection replaces the click listener, so Start always scans the most recently checked
    // entry.
    Button start = findViewById(R.id.start);
    start.setEnabled(true);

    start.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        startScan(entry.getScanner(), entry.isDuplex());
      }
    });
  }

  private void scheduleListRefresh()
  {
    handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        synchronized (foundScanners)
        {
          updateScannerList();
        }
      }
    });
  }

  private void startScan(DeviceInfo scanner, boolean duplex)
  {
    ViewGroup container = findViewById(R.id.scanning);
    container.setVisibility(View.VISIBLE);

    TextView tv = findViewById(R.id.model_name);
    tv.setText(scanner.getModelName());

    taskRunner.execute(new ScanJob(this, scanner, duplex, container));
  }

  private void startSearch()
  {
    networkSearcher.start(scanListener);

    // Cleared first so that repeated resumes leave only one pending timeout.
    handler.removeCallbacks(timeoutRunnable);
    handler.postDelayed(timeoutRunnable, 10000);
  }

  @Override
  public void onBackPressed()
  {
    // Back is ignored while a scan runs, so the activity cannot be left mid-scan.
    if (!taskRunner.isRunning())
    {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_brother_scanner);

    lifecycleHelper = new PrivacyProtector();
    lifecycleHelper.attach(this);

    taskRunner = new AsyncTaskRunner();
    taskRunner.onStop();

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    ViewGroup container = findViewById(R.id.scanning);
    container.setVisibility(View.GONE);

    Utils.noOp(findViewById(R.id.scroll));

    settings = new AppPreferences(this);

    // ImageReadCallback writes scanned pages into this folder, which is created here if it is
    // missing.
    scanDirectory = new File(ScannerLauncher.SCAN_DIR);
    scanDirectory.mkdirs();

    // The SDK is initialised before the watcher is created and before any search starts in
    // onResume.
    SdkContext.initialize(getApplicationContext());
    deviceWatcher = new DeviceWatcher();

    createNetworkSearcher();

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.title_brother_timeout);
    builder.setMessage(R.string.message_brother_timeout);
    builder.setCancelable(false);
    builder.setPositiveButton(R.string.brother_retry, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Retry only re-arms the 10-second timeout; the searchers are not restarted.
        handler.postDelayed(timeoutRunnable, 10000);
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        finish();
      }
    });
    alertDialog = builder.create();

    // Until this delay ends, updateScannerList keeps showing the searching view even if scanners
    // were already found.
    handler.postDelayed(delayRunnable, 3000);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    // The timeout callback is already removed in onPause, so only the delay callback is cleared
    // here.
    handler.removeCallbacks(delayRunnable);
    taskRunner.cancel();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      // Up navigation follows the same rule as Back and does nothing while a scan runs.
      if (!taskRunner.isRunning())
      {
        finish();
      }
      return true;
    }
    return false;
  }

  @Override
  protected void onPause()
  {
    super.onPause();

    lifecycleHelper.onPause();

    // Both discovery sources stop on pause and restart in onResume through startSearch.
    deviceWatcher.stop();
    networkSearcher.stop();

    handler.removeCallbacks(timeoutRunnable);
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    lifecycleHelper.onResume();

    deviceWatcher.start(scanListener);

    startSearch();
  }

  /**
   * Display list of scanners as checkable choice buttons
   */
  private void updateScannerList()
  {
    ViewGroup searching = findViewById(R.id.searching);

    for (ScannerEntry entry : foundScanners)
    {
      Utils.logDebug("Brother scanner: " + entry.getScanner().getModelName());
    }

    // Shows the searching view while either no scanner is known or the initial delay has not
    // passed.
    if (foundScanners.size() < 1 || delayElapsed == false)
    {
      searching.setVisibility(View.VISIBLE);
      return;
    }

    searching.setVisibility(View.GONE);

    final RadioGroup list = findViewById(R.id.scanners);
    // The buttons are rebuilt from scratch on every refresh.
    list.removeAllViewsInLayout();

    int i = 0;
    for (final ScannerEntry entry : foundScanners)
    {
      DeviceInfo scanner = entry.getScanner();
      // Inflated without a parent, so its width is set only after addView has given it layout
      // params.
      RadioButton b = (RadioButton)getLayoutInflater().inflate(R.layout.brother_scanner_scanner, null);
      b.setText(scanner.getModelName());

      b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          if (isChecked)
          {
            selectScanner(entry);
          }
        }
      });

      list.addView(b);
      b.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
      b.requestLayout();
      // Checking the first button calls selectScanner and enables Start. Because every refresh
      // rebuilds the list, the selection returns to the first scanner each time.
      if (i == 0)
      {
        b.setChecked(true);
      }
      i += 1;
    }
  }
}
