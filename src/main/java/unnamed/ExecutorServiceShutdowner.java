/*
 * Shuts an executor down and blocks the caller until it has fully terminated.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorServiceShutdowner {
  /**
   * Shuts down the {@link ExecutorService} and waits for the currently running tasks to terminate.
   * If the current thread is interrupted while waiting, it calls shutdownNow once and keeps waiting.
   */
  public static void shutdownAndAwait(ExecutorService executorService) {
    if (executorService == ForkJoinPool.commonPool()) {
      // Don't shutdown/await the shared common ForkJoinPool.
      return;
    }

    boolean terminated = executorService.isTerminated();
    if (!terminated) {
      executorService.shutdown();
      boolean interrupted = false;
      while (!terminated) {
        try {
          // Each wait is capped at one day, but the loop repeats until termination, so the call
          // blocks for as long as tasks keep running.
          terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
        } catch (InterruptedException e) {
          // Only the first interruption triggers shutdownNow. Later ones are swallowed and waiting
          // resumes, and the flag is restored after the loop.
          if (!interrupted) {
            executorService.shutdownNow();
            interrupted = true;
          }
        }
      }

      if (interrupted) {
        // Preserve interruption for calling thread.
        Thread.currentThread().interrupt();
      }
    }
  }
}
