/*
 * Builds a camera2 SessionConfiguration from a session type, output targets, an executor and a
 * state callback.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;

import java.util.List;
import java.util.concurrent.Executor;

public abstract class SessionConfigurationFactory {
  public static SessionConfiguration newSessionConfiguration(
      int sessionType,
      List<OutputConfiguration> outputConfigs,
      Executor executor,
      CameraCaptureSession.StateCallback cb) {
    // All four arguments pass through in order, and the callback runs on the given executor.
    return new SessionConfiguration(sessionType, outputConfigs, executor, cb);
  }
}
