/*
 * Closes any supported resource through one entry point. close tests the type in a fixed order and
 * calls the matching release method, and executors are routed to ExecutorServiceShutdowner.
 */
package unnamed;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.concurrent.ExecutorService;

/** Utility to close arbitrary objects with a single signature. */
public abstract class ResourceCloser {

  /**
   * Releases the given resource by whichever method its type provides. Exceptions thrown while
   * closing are passed on to the caller; an unsupported type causes an IllegalArgumentException.
   */
  public static void close(Object resource) {
    try {
      // AutoCloseable is tested first, so an object that is also one of the later types is closed
      // with close().
      if (resource instanceof AutoCloseable) {
        ((AutoCloseable) resource).close();
      } else if (resource instanceof ExecutorService) {
        // Blocks until the executor terminates, except for the common ForkJoinPool, which is left
        // running.
        ExecutorServiceShutdowner.shutdownAndAwait((ExecutorService) resource);
      } else if (resource instanceof TypedArray) {
        TypedArray typedArray = (TypedArray) resource;
        typedArray.recycle();
      } else if (resource instanceof MediaMetadataRetriever) {
        ((MediaMetadataRetriever) resource).release();
      } else if (resource instanceof MediaDrm) {
        ((MediaDrm) resource).release();
      } else {
        // Unknown types, including null, end up here; the IllegalArgumentException thrown has no
        // message.
        ObjectArgumentThrower.throwIllegalArgument(resource);
      }
    } catch (Throwable thrown) {
      // Every failure, checked or not, is rethrown unchanged, so callers need no throws clause yet
      // may still receive checked exceptions.
      throw sneakyThrow(thrown);
    }
  }

  /** Rethrows the given throwable, checked or not, without declaring it. */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets T be inferred as unchecked, so the original throwable escapes
    // undeclared; the return type lets callers write throw.
    throw (T) thrown;
  }
}
