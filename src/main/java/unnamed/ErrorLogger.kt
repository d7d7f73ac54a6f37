/*
 * Reports a recoverable error of the framework's helpers to the log.
 */
package unnamed

import com.norbelia.total.utils.LL

object ErrorLogger {
    fun report(message: String) {
        LL.e("ErrorLogger", message)
    }
}
