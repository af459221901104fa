/*
 * One business-card scan at 300 by 300 resolution on the chosen device, run through BackgroundTask
 * for BrotherScannerActivity. In run, ImageReadCallback fills files page by page. On success,
 * onSuccess returns those paths and the duplex flag as the activity result and closes the
 * activity. On failure, onError shows the error and hides the scanning panel.
 */
package jp.calvavo.thebcm.scanner;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.common.BackgroundTask;

import device.Device;
import device.DeviceInfo;
import device.JobResult;

import errors.ScanException;

import options.DocumentType;
import options.DuplexMode;
import options.Region;
import options.Resolution;

import scan.ScanParameters;
import scan.ScanRequest;

class ScanJob implements BackgroundTask.TaskCallback
{
  final BrotherScannerActivity activity;
  final DeviceInfo scanner;
  final boolean duplex;
  final ViewGroup group;
  /**
   * Indexed by page number minus one and may hold null where a page was never reported.
   */
  ArrayList<String> files;

  ScanJob(BrotherScannerActivity activity, DeviceInfo scanner, boolean duplex, ViewGroup group)
  {
    this.activity = activity;
    this.scanner = scanner;
    this.duplex = duplex;
    this.group = group;

    files = new ArrayList<>();
  }

  @Override
  public void onError(Exception e)
  {
    activity.errorHandler.showError(activity, e);
    group.setVisibility(View.GONE);
  }

  @Override
  public void onStart()
  {
  }

  @Override
  public void onSuccess()
  {
    Intent intent = new Intent();
    intent.putStringArrayListExtra("files", files);
    intent.putExtra("duplex", duplex);
    activity.setResult(Activity.RESULT_OK, intent);

    activity.finish();
  }

  @Override
  public void run() throws ScanException
  {
    Device device = scanner.getDevice(Region.Japan);
    device.getCapabilities().scan.options.toString();

    ScanParameters input = new ScanParameters();

    // Simplex is left as the default unless the entry was marked duplex-capable in discovery.
    if (duplex)
    {
      input.duplexMode = DuplexMode.FlipOnShortEdge;
    }

    input.resolution = new Resolution(300, 300);
    input.documentType = DocumentType.BusinessCard;

    ScanRequest job = new ScanRequest(input, activity, new ImageReadCallback(this, activity.scanDirectory));
    JobResult.Status result = device.startScan(job);
    // Any status other than SuccessJob leaves run as a ScanException, so pages already written are
    // not returned.
    if (result != JobResult.Status.SuccessJob)
    {
      throw new ScanException();
    }
  }
}
