/*
 * Provides two shared coroutine scopes and helpers that run work on them. Each scope uses a
 * SupervisorJob, so one failing child does not cancel its siblings, and it shares a handler that
 * logs anything uncaught. launchNetRequest sorts responses by business code: 20000 goes to
 * successBlock, any other code goes to errBlock, and 40000 also shows its message in a toast.
 * Thrown errors reach errBlock with code -9. The run and custom helpers catch and log failures but
 * rethrow CancellationException so that cancellation still propagates.
 */
package com.norbelia.total.utils

import com.norbelia.total.bean.NetResponse
import com.hjq.toast.Toaster

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object CoroutineTask {

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LL.e("CoroutineTask", "Uncaught coroutine exception: ${throwable.message}", throwable)
    }

    /**
     * Main.immediate runs a launched block at once, without posting it, when the caller is already
     * on the main thread.
     */
    val mTask = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + exceptionHandler)

    // IO 调度器用于包装 IO 操作的协程
    val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)

    fun <T : NetResponse> launchNetRequest(
        requestBlock: suspend () -> T,
        // 业务层成功回调可以先不管，我们在框架层拦截
        successBlock: (result: T) -> Unit = {},
        errBlock: (errMsg: String, code: Int) -> Unit = { err, _ -> }
    ) {
        NetCoroutineUtils.launchByCoroutine(
            requestBlock = requestBlock,
            action = { result ->
                // 成功还是走业务回调，但我们在这里先做一层初步的成功判断（可选）
                if (result.code == 20000) {
                    successBlock(result)
                } else {
                    // --- 判断"成功"返回的数据中业务码是否为 40000 ---
                    if (result.code == 40000) {
                        // 如果是 40000，显示提示，并将错误传递给业务层
                        if (!result.message.isNullOrEmpty()) {
                            Toaster.k(result.message)
                        }
                    }
                    // Every non-20000 result, including 40000 after its toast, reaches errBlock
                    // with the server's message and code.
                    errBlock(result.message, result.code)
                }
            },
            catch = { e ->
                // 网络异常、超时、解析异常，通知上层处理
                LL.w("CoroutineTask", "launchNetRequest error: ${e.message}")
                errBlock(e.message.toString(), -9)
            },
            scope = mTask
        )
    }

    /**
     * IO 线程执行异步任务
     * @param doSomethings 要执行的操作
     */
    fun runIOTask(doSomethings: suspend () -> Unit) {
        ioScope.launch {
            try {
                doSomethings()
            } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                throw e
            } catch (e: Throwable) {
                LL.e("CoroutineTask", "runIOTask error: ${e.message}", e)
            }
        }
    }

    /**
     * Main 线程执行异步任务
     * @param doSomethings 要执行的操作
     */
    fun runMainTask(doSomethings: () -> Unit) {
        // Passing Dispatchers.Main replaces the scope's immediate dispatcher, so this block is
        // always posted to the main thread and never run inline.
        mTask.launch(Dispatchers.Main) {
            try {
                doSomethings()
            } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                throw e
            } catch (e: Throwable) {
                LL.e("CoroutineTask", "runMainTask error: ${e.message}", e)
            }
        }
    }

    /**
     * 直接执行协程操作，返回结果或错误（不带状态码的版本）
     */
    fun <T : Any> launchNetCustom(
        requestBlock: suspend () -> T,
        successBlock: (result: T) -> Unit = {},
        errBlock: (err: Throwable) -> Unit = {},
        finallyBlock: () -> Unit = {}
    ) {
        mTask.launch {
            try {
                // Only requestBlock runs on the IO pool, and its value comes back to the
                // main-thread coroutine, so successBlock and errBlock run on the main thread.
                val result = withContext(Dispatchers.IO) {
                    requestBlock()
                }
                successBlock(result)
            } catch (e: kotlin.coroutines.cancellation.CancellationException) {
                throw e  // 必须重新抛出
            } catch (t: Throwable) {
                LL.w("CoroutineTask", "launchNetCustom error: ${t.message}")
                errBlock(t)
            } finally {
                // This runs after success, after an error and after cancellation alike, so it is
                // the one callback that always fires once a launch starts.
                finallyBlock()
            }
        }
    }
}
