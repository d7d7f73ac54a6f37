/*
 * Runs one network request in a coroutine of the given scope: the request on the IO dispatcher,
 * then action with its result, or catch with the error it threw (cancellation passes through).
 */
package com.norbelia.total.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

object NetCoroutineUtils {
    fun <T> launchByCoroutine(
        requestBlock: suspend () -> T,
        action: (T) -> Unit,
        catch: (Throwable) -> Unit,
        scope: CoroutineScope
    ): Job = scope.launch {
        val result = try {
            withContext(Dispatchers.IO) { requestBlock() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            catch(e)
            return@launch
        }
        action(result)
    }
}
