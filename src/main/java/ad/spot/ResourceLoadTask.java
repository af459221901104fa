/*
 * Callable that returns ResourceReader's result for a local path, so the read can run on an
 * executor and be collected through a Future.
 */
package ad.spot;

import java.util.concurrent.Callable;

final class ResourceLoadTask implements Callable {

  private final String source;
  final AdLayoutBase spot;

  ResourceLoadTask(AdLayoutBase spot, String localPath) {
    this.spot = spot;
    this.source = localPath;
  }

  @Override
  public final Object call() {
    return ResourceReader.read(source);
  }
}
