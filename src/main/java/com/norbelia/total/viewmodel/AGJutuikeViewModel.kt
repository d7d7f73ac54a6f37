/*
 * Wraps three AGJutuikeRepository calls in launchNetRequest from BaseNetViewModel. On success each
 * caller gets only the data field of the response, and on failure only the message string. The
 * methods keep no state between calls, so they can be called in any order.
 */
package com.norbelia.total.viewmodel

import dagger.hilt.android.lifecycle.HiltViewModel
import com.norbelia.total.bean.JutuikeActivityResponse
import com.norbelia.total.bean.JutuikeEntry
import com.norbelia.total.bean.JutuikeLink
import com.norbelia.total.repository.AGJutuikeRepository
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import javax.inject.Inject

@HiltViewModel
class AGJutuikeViewModel @Inject constructor(
    private val repository: AGJutuikeRepository
) : BaseNetViewModel() {

    fun getActivities(
        entryCode: String,
        onSuccess: (JutuikeActivityResponse) -> Unit,
        onError: (String) -> Unit,
    ) {
        // The first onError argument is dropped, so callers see only the message text and cannot
        // tell failure kinds apart.
        launchNetRequest(
            request = { repository.getActivities(entryCode) },
            onSuccess = { onSuccess(it.data) },
            onError = { _, msg -> onError(msg) }
        )
    }

    fun getEntries(
        onSuccess: (List<JutuikeEntry>) -> Unit,
        onError: (String) -> Unit,
    ) {
        launchNetRequest(
            request = { repository.getEntries() },
            onSuccess = { onSuccess(it.data) },
            onError = { _, msg -> onError(msg) }
        )
    }

    /**
     * The mobile default is evaluated at each call that omits it, so the link is requested for
     * whatever phone AGV2UserUtils reports as logged in at that moment.
     */
    fun getLink(
        actId: Int,
        sid: String,
        mobile: String = AGV2UserUtils.loginPhone,
        onSuccess: (JutuikeLink) -> Unit,
        onError: (String) -> Unit,
    ) {
        launchNetRequest(
            request = { repository.getLink(actId, sid, mobile) },
            onSuccess = { onSuccess(it.data) },
            onError = { _, msg -> onError(msg) }
        )
    }
}
