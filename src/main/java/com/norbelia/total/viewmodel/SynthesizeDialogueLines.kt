/*
 * Synthesizes dialogue lines in list order, downloads each result into the activity cache and
 * appends it, plus any silence file, to tempFiles. Each line uses the VIP-free or points endpoint
 * depending on its text length, and any remaining points reported go to the view model on the main
 * thread. The first failure sets isFailed and ends the function, which leaves the earlier files in
 * tempFiles.
 */
package com.norbelia.total.viewmodel

import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.tts.AGDialogueItemBean
import com.norbelia.total.bean.tts.AGTTSSynthesizeRequest
import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.utils.AGTTSPointsUtils
import com.norbelia.total.utils.AudioConcatUtils

import java.io.File

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun synthesizeDialogueLines(
    validLines: List<AGDialogueItemBean>,
    activity: AGBaseActivity,
    model: AGTTSViewModel,
    tempFiles: MutableList<File>,
    isFailed: Ref.BooleanRef
) {
    validLines.forEachIndexed { index, item ->
        val text = item.text.text
        // Lines without a timbre use voice type 101055.
        val timbreId = item.timbre?.timbreId?.toInt() ?: 101055

        val req = AGTTSSynthesizeRequest(
            text = text,
            voiceType = timbreId,
            speed = item.speed,
            volume = item.volume
        )

        val isVipFree = AGTTSPointsUtils.isVipFreeEligible(text.length)
        try {
            val response = if (isVipFree) {
                BaseApi.tTSApi.vipSynthesize(req)
            } else {
                BaseApi.tTSApi.pointsSynthesize(req)
            }

            val data = response.data
            val code = response.code

            // Both 20000 and 0 count as success, but only when an audio URL comes back; otherwise
            // the line fails.
            if ((code == 20000 || code == 0) && data.audioUrl != null) {

                // 每段合成成功后，在主线程刷新剩余积分
                val remaining = data.remaining
                remaining?.let { rem ->
                    withContext(Dispatchers.Main) {
                        updateUserIntegral(model, rem.toInt())
                    }
                }

                val audioUrl = data.audioUrl!!
                val tempFile = File(activity.cacheDir, "dialogue_temp_${index}_${System.currentTimeMillis()}.mp3")
                if (model.downloadFileTo(audioUrl, tempFile)) {
                    tempFiles.add(tempFile)

                    if (item.pauseDuration > 0f) {
                        val silenceFile = File(activity.cacheDir, "dialogue_silent_${index}_${System.currentTimeMillis()}.mp3")
                        // If the silent file can't be created, the pause is dropped and the line
                        // still counts as successful.
                        val createdFile = AudioConcatUtils.createSilentAudioFile(silenceFile, item.pauseDuration)
                        if (createdFile != null) {
                            tempFiles.add(createdFile)
                        }
                    }
                } else {
                    isFailed.element = true
                    // This return leaves synthesizeDialogueLines itself, not just the lambda,
                    // because forEachIndexed is inline.
                    return
                }
            } else {
                isFailed.element = true
                return
            }
        } catch (e: Exception) {
            isFailed.element = true
            return
        }
    }
}
