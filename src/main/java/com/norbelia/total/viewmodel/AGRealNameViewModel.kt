/*
 * Keeps the real-name verification screen state in one StateFlow and keeps it in step with the
 * login flag, a locally cached record and the server. refreshStatus, onResumeSync and submitVerify
 * first check login and work out which user the state belongs to through boundUserId. They then
 * start requests through launchCoroutineRequest, whose callbacks check login and user again before
 * writing anything. Successful responses are written to both the cache and the state. Failures go
 * through handleStatusError or handleSubmitError, which use sanitizeErrorMessage to turn raw
 * messages into text the user can read. A failed submit also starts a quiet status re-fetch.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.AGBase
import com.norbelia.total.R
import com.norbelia.total.bean.AGRealNameInfo
import com.norbelia.total.repository.AGRealNameRepository
import com.norbelia.total.utils.AGIdCardValidator
import com.norbelia.total.utils.AGRealNameManager
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * 实名认证 ViewModel
 *
 * 负责拉取实名状态、提交实名数据并管理实名相关 UI 状态。
 */
@HiltViewModel
class AGRealNameViewModel @Inject constructor(
    private val repository: AGRealNameRepository,
) : BaseNetViewModel() {

    /**
     * The user id the current UI state was built for. It is compared with the live id to detect an
     * account switch, and it is reset to empty on every logged-out path.
     */
    private var boundUserId: String = AGRealNameManager.currentUserId()

    /**
     * Seeded from the login flag and the cached record, so the screen can show data before any
     * request returns.
     */
    private val _uiState = MutableStateFlow(
        AGRealNameUiState(
            isLoggedIn = AGV2UserUtils.isLogin,
            info = AGRealNameManager.getCachedInfo(),
        ),
    )
    val uiState: StateFlow<AGRealNameUiState> = _uiState.asStateFlow()

    /**
     * 刷新实名状态
     * - 已登录：拉取服务端最新状态
     * - 未登录：清空本地状态
     * - force=true：即使正在加载也强制刷新
     */
    fun refreshStatus(force: Boolean = false) {
        if (!AGV2UserUtils.isLogin) {
            boundUserId = ""
            _uiState.value = AGRealNameUiState(isLoggedIn = false)
            return
        }

        val currentUserId = AGRealNameManager.currentUserId()
        // An empty live id never counts as a switch, so state is kept while no id is available.
        // Example: bound "a" and current "b" gives a switch, so the cached record replaces the
        // shown info and the old errorMessage is dropped.
        val accountChanged = currentUserId.isNotEmpty() && currentUserId != boundUserId
        if (accountChanged) {
            boundUserId = currentUserId
        }

        val snapshot = _uiState.value
        // A second refresh is ignored while a load or submit is running. onResumeSync passes force
        // = true after an account switch to get past this check.
        if (!force && (snapshot.isLoading || snapshot.isSubmitting)) {
            return
        }

        val cachedInfo = AGRealNameManager.getCachedInfo()
        // Shown info is kept unless the account switched or nothing is shown yet. loadError is
        // cleared so the full-screen error is hidden while reloading.
        _uiState.update { state ->
            state.copy(
                isLoggedIn = true,
                isLoading = true,
                info = if (accountChanged || state.info == null) cachedInfo else state.info,
                errorMessage = if (accountChanged) null else state.errorMessage,
                loadError = null,
            )
        }

        // The callbacks run after the request finishes, so login and user are checked again inside
        // them instead of trusting the state captured here.
        launchCoroutineRequest(
            block = { repository.getStatus() },
            onSuccess = { response ->
                if (!AGV2UserUtils.isLogin) {
                    boundUserId = ""
                    _uiState.value = AGRealNameUiState(isLoggedIn = false)
                    return@launchCoroutineRequest
                }
                if (currentUserId.isNotEmpty() && currentUserId != AGRealNameManager.currentUserId()) {
                    // The response belongs to the account that was active when the request
                    // started, so it is dropped without touching the cache; only isLoading is reset.
                    _uiState.update { it.copy(isLoading = false) }
                    return@launchCoroutineRequest
                }

                if (response.code == 20000 && response.data != null) {
                    // The cache entry is stored under the user id captured before the request, not
                    // the id at response time.
                    AGRealNameManager.saveCachedInfo(response.data, currentUserId)
                    _uiState.update { state ->
                        state.copy(
                            isLoggedIn = true,
                            isLoading = false,
                            info = response.data,
                            loadError = null,
                        )
                    }
                } else {
                    handleStatusError(response.message)
                }
            },
            onError = { throwable ->
                if (AGV2UserUtils.isLogin && currentUserId.isNotEmpty() && currentUserId != AGRealNameManager.currentUserId()) {
                    _uiState.update { it.copy(isLoading = false) }
                    return@launchCoroutineRequest
                }
                handleStatusError(throwable.message ?: "")
            },
        )
    }

    /**
     * 提交实名认证信息
     *
     * 流程：
     * 1. 校验登录状态 → 2. 校验授权同意 → 3. 校验姓名格式 → 4. 校验身份证格式
     * 5. 调用服务端 API 验证 → 6. 请求成功后在本地缓存返回的实名信息
     */
    fun submitVerify(
        rawName: String,
        rawIdCard: String,
        consentAgreed: Boolean,
        onVerified: (AGRealNameInfo) -> Unit = {},
    ) {
        val currentState = _uiState.value
        // Duplicate taps are ignored while a submit is in flight.
        if (currentState.isSubmitting) {
            return
        }

        val context = AGBase.mContext

        if (!AGV2UserUtils.isLogin) {
            boundUserId = ""
            _uiState.value = AGRealNameUiState(isLoggedIn = false)
            return
        }

        // The checks run in order: consent, then name, then id card. The first one that fails sets
        // errorMessage and returns, and no request is sent.
        if (!consentAgreed) {
            _uiState.update {
                it.copy(errorMessage = context.getString(R.string.ag_real_name_consent_required))
            }
            return
        }

        // Only the normalized values are validated and sent to the server, never the raw input.
        val realName = AGIdCardValidator.normalizeRealName(rawName)
        val invalidName = !AGIdCardValidator.isValidRealName(realName)
        if (invalidName) {
            _uiState.update {
                it.copy(errorMessage = context.getString(R.string.ag_real_name_invalid_name))
            }
            return
        }

        val idCardNo = AGIdCardValidator.normalizeIdCard(rawIdCard)
        val invalidIdCard = !AGIdCardValidator.isValidIdCard(idCardNo)
        if (invalidIdCard) {
            _uiState.update {
                it.copy(errorMessage = context.getString(R.string.ag_real_name_invalid_id_card))
            }
            return
        }

        // Captured now so the callbacks can tell whether the account changed while the request was
        // running.
        val requestUid = AGRealNameManager.currentUserId()

        // Old errors are cleared when the submit starts, so only the result of this attempt is
        // shown.
        _uiState.update {
            it.copy(
                isSubmitting = true,
                loadError = null,
                errorMessage = null,
            )
        }

        launchCoroutineRequest(
            block = { repository.verify(realName, idCardNo, true) },
            onSuccess = { response ->
                if (!AGV2UserUtils.isLogin) {
                    boundUserId = ""
                    _uiState.value = AGRealNameUiState(isLoggedIn = false)
                    return@launchCoroutineRequest
                }
                if (requestUid.isNotEmpty() && requestUid != AGRealNameManager.currentUserId()) {
                    // After an account switch only isSubmitting is reset, so the form can be used
                    // again. Nothing is cached for the new user.
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                        )
                    }
                    return@launchCoroutineRequest
                }

                if (response.code == 20000 && response.data != null) {
                    // 请求成功，在客户端缓存服务端返回的实名信息
                    AGRealNameManager.saveCachedInfo(response.data, requestUid)
                    _uiState.update {
                        it.copy(
                            isSubmitting = false,
                            loadError = null,
                            errorMessage = null,
                            info = response.data,
                            justVerified = response.data.isVerified,
                        )
                    }
                    // onVerified fires only when the server reports the user as verified. A
                    // successful response with isVerified false only updates the state.
                    if (response.data.isVerified) {
                        onVerified(response.data)
                    }
                } else {
                    handleSubmitError(response.message, requestUid = requestUid)
                }
            },
            onError = { throwable ->
                if (AGV2UserUtils.isLogin && requestUid.isNotEmpty() && requestUid != AGRealNameManager.currentUserId()) {
                    _uiState.update { it.copy(isSubmitting = false) }
                    return@launchCoroutineRequest
                }
                handleSubmitError(throwable.message ?: "", requestUid = requestUid)
            },
        )
    }

    fun clearError() {
        _uiState.update {
            it.copy(errorMessage = null)
        }
    }

    /**
     * Called when the screen becomes visible again. It handles three cases: logged out, account
     * switched or newly logged in, and idle with no data.
     */
    fun onResumeSync() {
        val isLoggedIn = AGV2UserUtils.isLogin
        val currentUserId = AGRealNameManager.currentUserId()
        val snapshot = _uiState.value

        if (!isLoggedIn) {
            boundUserId = ""
            // A new logged-out state is emitted only if the current one still shows login or data,
            // which avoids redundant emissions.
            if (snapshot.isLoggedIn || snapshot.info != null) {
                _uiState.value = AGRealNameUiState(isLoggedIn = false)
            }
            return
        }

        // A state that was logged out also counts as a switch. For example, if the user logged in
        // elsewhere, the state is rebuilt from cache and a forced refresh runs.
        val accountChanged = !snapshot.isLoggedIn || (currentUserId.isNotEmpty() && currentUserId != boundUserId)
        if (accountChanged) {
            boundUserId = currentUserId
            _uiState.value = AGRealNameUiState(
                isLoggedIn = true,
                info = AGRealNameManager.getCachedInfo(),
            )
            refreshStatus(force = true)
            return
        }

        // An automatic refresh runs only when nothing is shown, nothing is running and there is no
        // earlier loadError. This way a failed load is not retried on every resume.
        if (snapshot.info == null && !snapshot.isLoading && !snapshot.isSubmitting && snapshot.loadError == null) {
            refreshStatus()
        }
    }

    /**
     * 处理状态拉取错误（refreshStatus 专用）
     */
    private fun handleStatusError(rawMsg: String) {
        if (!AGV2UserUtils.isLogin) {
            boundUserId = ""
            _uiState.value = AGRealNameUiState(isLoggedIn = false)
            return
        }

        val fallback = AGBase.mContext.getString(R.string.ag_real_name_network_error)
        val message = sanitizeErrorMessage(
            raw = rawMsg,
            fallback = fallback,
        )
        // Without shown info the message becomes the full-screen loadError. With info shown it
        // becomes the dismissible errorMessage, so the existing data stays visible.
        _uiState.update { state ->
            state.copy(
                isLoading = false,
                loadError = if (state.info == null) message else null,
                errorMessage = if (state.info != null) message else null,
            )
        }
    }

    /**
     * 处理提交错误（submitVerify 专用）
     * 提交失败时不应影响已展示的认证信息，失败后会异步重拉状态保持一致。
     */
    private fun handleSubmitError(rawMsg: String, requestUid: String) {
        if (!AGV2UserUtils.isLogin) {
            boundUserId = ""
            _uiState.value = AGRealNameUiState(isLoggedIn = false)
            return
        }

        val fallback = AGBase.mContext.getString(R.string.ag_real_name_verify_failed_default)

        val message = sanitizeErrorMessage(
            raw = rawMsg,
            fallback = fallback,
        )
        _uiState.update { state ->
            state.copy(
                isSubmitting = false,
                errorMessage = message,
            )
        }
        // Re-fetches status for the same user, so the shown info follows the server after a failed
        // submit.
        refreshStatusSilently(requestUid)
    }

    /**
     * 静默刷新状态（不影响 UI 加载状态），用于提交失败后校准服务端状态
     */
    private fun refreshStatusSilently(requestUid: String) {
        // Unlike refreshStatus, this never touches isLoading or the error fields and ignores
        // failures. It only replaces info and the cache when the call succeeds.
        if (!AGV2UserUtils.isLogin) return

        launchCoroutineRequest(
            block = { repository.getStatus() },
            onSuccess = { response ->
                if (!AGV2UserUtils.isLogin) return@launchCoroutineRequest
                if (requestUid.isNotEmpty() && requestUid != AGRealNameManager.currentUserId()) {
                    return@launchCoroutineRequest
                }
                if (response.code == 20000 && response.data != null) {
                    AGRealNameManager.saveCachedInfo(response.data, requestUid)
                    _uiState.update {
                        it.copy(info = response.data)
                    }
                }
            },
            onError = { },
        )
    }

    /**
     * Trims the raw message and returns the fallback if nothing is left. If the lowercased text
     * contains a known transport or parsing marker, it returns the network-error string instead.
     * Example: "SocketTimeoutException: timeout" becomes the network-error text, while "  Name
     * mismatch " becomes "Name mismatch". For submits the fallback and the network text are
     * different strings.
     */
    private fun sanitizeErrorMessage(raw: String, fallback: String): String {
        val message = raw.trim()
        if (message.isEmpty()) return fallback

        // Locale.ROOT keeps the lowercase step independent of the device language, so the marker
        // matches work the same everywhere.
        val normalized = message.lowercase(Locale.ROOT)
        val isTechnicalMessage =
            normalized.startsWith("http ") ||
                normalized.contains("unable to resolve host") ||
                normalized.contains("failed to connect") ||
                normalized.contains("timeout") ||
                normalized.contains("timed out") ||
                normalized.contains("connectexception") ||
                normalized.contains("unknownhostexception") ||
                normalized.contains("socketexception") ||
                normalized.contains("sslhandshake") ||
                normalized.contains("eofexception") ||
                normalized.contains("json") ||
                normalized.contains("unexpected end of stream") ||
                normalized.contains("retrofit") ||
                normalized.contains("okhttp")

        return if (isTechnicalMessage) {
            AGBase.mContext.getString(R.string.ag_real_name_network_error)
        } else {
            message
        }
    }
}
