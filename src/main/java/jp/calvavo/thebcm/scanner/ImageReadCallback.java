/*
 * Stores the file path of each scanned page into the owning ScanJob's files list at the page's
 * position; the scan-start and image-count events are ignored.
 */
package jp.calvavo.thebcm.scanner;

import app.common.Utils;

import java.io.File;

import scan.FileImageCallback;

class ImageReadCallback extends FileImageCallback
{
  final ScanJob scanJob;

  ImageReadCallback(ScanJob scanJob, File outputFolder)
  {
    super(outputFolder);

    this.scanJob = scanJob;
  }

  @Override
  public void onScanStarted()
  {
  }

  @Override
  public void onImageCount(int imageCount)
  {
  }

  @Override
  public void onImageReadToFile(String fullPageSpec, int pageNumber)
  {
    Utils.logDebug("BrotherScannerActivity#onImageReadToFile " + fullPageSpec + " " + pageNumber);
    // Page numbers start at 1 and may skip ahead: if page 3 arrives first, the list is padded to
    // three nulls and index 2 is set, so any gaps stay null.
    while (scanJob.files.size() < pageNumber)
    {
      scanJob.files.add(null);
    }
    scanJob.files.set(pageNumber - 1, fullPageSpec);
  }
}
