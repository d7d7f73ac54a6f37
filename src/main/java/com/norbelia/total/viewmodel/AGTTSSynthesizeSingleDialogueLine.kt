/*
 * Synthesizes audio for one dialogue line as a suspend extension of AGTTSViewModel. It builds a
 * request from the item, calls the VIP or points endpoint on the IO dispatcher, and on success
 * writes the audio URL back into dialogueList at index and plays it. Every path, including thrown
 * exceptions, dismisses the activity's loading indicator.
 */
package com.norbelia.total.viewmodel

import android.app.Application
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.tts.AGDialogueItemBean
import com.norbelia.total.bean.tts.AGTTSSynthesizeRequest
import com.norbelia.total.utils.AGTTSPointsUtils
import com.norbelia.total.net.api.BaseApi
import com.hjq.toast.Toaster
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AGTTSViewModel.synthesizeSingleDialogueLine(item: AGDialogueItemBean, baseActivity: AGBaseActivity, index: Int) {
    try {
        val text = item.text.text

        // A missing timbre or timbreId falls back to a fixed id.
        val timbreId = item.timbre?.timbreId?.toInt() ?: 101055
        val apiRequest = AGTTSSynthesizeRequest(text = text, voiceType = timbreId, speed = item.speed, volume = item.volume)

        // The text length decides the endpoint: VIP when eligible, otherwise points.
        val canUseVip = AGTTSPointsUtils.isVipFreeEligible(text.length)

        val response = withContext(Dispatchers.IO) {
            if (canUseVip) {
                BaseApi.getTTSApi().vipSynthesize(apiRequest)
            } else {
                BaseApi.getTTSApi().pointsSynthesize(apiRequest)
            }
        }

        baseActivity.dismissLoading()
        // Success needs code 20000 or 0 and a non-null audioUrl; anything else falls through to
        // the failure message. When remaining is present, it updates userIntegral.
        if (response.code == 20000 || response.code == 0) {
            response.data?.audioUrl?.let { url ->
                response.data?.remaining?.let { remaining ->
                    userIntegral.value = remaining.toLong()
                }
                item.audioUrl = url
                // item is changed in place, then a copy replaces the entry at index, which must
                // lie within dialogueList.
                dialogueList[index] = item.copy()
                playAudio(url)
                Toaster.i(R.string.ag_tts_single_line_success)
                return
            }
        }
        // A blank server message is replaced by the server-busy string.
        val msg = response.message.takeIf { it.isNotBlank() } ?: str(R.string.ag_tts_server_busy)
        Toaster.k(getApplication<Application>().getString(R.string.ag_tts_single_line_failed_msg, msg))
    } catch (e: Exception) {
        baseActivity.dismissLoading()
        Toaster.k(getApplication<Application>().getString(R.string.ag_tts_net_request_error, e.message ?: ""))
    }
}
