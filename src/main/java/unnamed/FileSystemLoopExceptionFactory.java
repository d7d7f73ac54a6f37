/*
 * Returns, without throwing it, a new FileSystemLoopException naming the file, so the caller
 * decides whether to throw.
 */
package unnamed;

import java.nio.file.FileSystemLoopException;

public abstract class FileSystemLoopExceptionFactory {
   public static FileSystemLoopException newFileSystemLoopException(String file) {
      return new FileSystemLoopException(file);
   }
}
