/*
 * Backs the AI chat (A1) and its history (A2): the conversation on screen, the chosen model, the
 * user's points, editing a message in place and regenerating a reply through the streaming chat
 * endpoint (OpenAI-style SSE frames, choices[0].delta.content). A stream that answers
 * auth_required opens the sign-in flow; other stream errors are shown as a toast. A signed-in
 * user's first message opens a server session that keeps the conversation; the history lists,
 * opens, renames and deletes those sessions.
 */
package com.norbelia.total.viewmodel

import android.app.Application
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.FragmentActivity
import com.hjq.toast.Toaster
import com.norbelia.total.bean.AGAiChatMessage
import com.norbelia.total.bean.AGAiChatRequest
import com.norbelia.total.bean.AGAiChatSession
import com.norbelia.total.bean.AGAiModel
import com.norbelia.total.repository.AGAiRepository
import com.norbelia.total.repository.AGIntegralRepository
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.base.BaseNetAndroidViewModel
import com.norbelia.total.viewmodel.base.SSEEvent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import org.json.JSONObject

@HiltViewModel
class AGAiViewModel @Inject constructor(
    private val repository: AGAiRepository,
    private val mAGIntegralRepository: AGIntegralRepository,
    application: Application
) : BaseNetAndroidViewModel(application) {

    val messages = mutableStateListOf<AGAiChatMessage>()
    val isChatting = mutableStateOf(false)
    val selectedModel = mutableStateOf(AGAiModel())
    val integral = mutableLongStateOf(0L)
    val models = mutableStateListOf<AGAiModel>()
    val sessions = mutableStateListOf<AGAiChatSession>()
    /** The server session of the conversation on screen; 0 until the first message opens one. */
    val sessionId = mutableLongStateOf(0L)
    private var chatJob: Job? = null

    fun loadModels() {
        launchNetRequest(
            request = { repository.getModels() },
            onSuccess = { r ->
                models.clear(); models.addAll(r.data)
                if (selectedModel.value.id.isEmpty()) r.data.firstOrNull()?.let { selectedModel.value = it }
            }
        )
    }

    /** Leaves the conversation on screen (its session stays on the server) for an empty one. */
    fun newChat() {
        chatJob?.cancel()
        isChatting.value = false
        messages.clear()
        sessionId.longValue = 0L
    }

    fun loadSessions() {
        launchNetRequest(request = { repository.getSessions() }, onSuccess = { r -> sessions.clear(); sessions.addAll(r.data.list) })
    }

    fun openSession(id: Long) {
        launchNetRequest(request = { repository.getSessionMessages(id) }, onSuccess = { r ->
            newChat()
            sessionId.longValue = id
            messages.addAll(r.data.list.map { AGAiChatMessage(role = it.role, content = it.content) })
        })
    }

    fun renameSession(id: Long, title: String) {
        launchNetRequest(request = { repository.updateSessionTitle(id, title) }, onSuccess = { loadSessions() })
    }

    fun deleteSession(id: Long) {
        launchNetRequest(request = { repository.deleteSession(id) }, onSuccess = {
            sessions.removeAll { it.id == id }
            if (sessionId.longValue == id) newChat()
        })
    }

    fun loadIntegral() {
        launchNetRequest(
            request = { mAGIntegralRepository.integralRank() },
            onSuccess = { integral.longValue = it.data.total_fraction }
        )
    }

    fun updateMessage(index: Int, content: String) {
        val old = messages.getOrNull(index) ?: return
        messages[index] = old.copy(content = content)
    }

    /**
     * Asks again for the reply at [index]: the messages before it are sent, and it and everything
     * after it give way to the new streamed answer. A running chat is interrupted only when
     * [force] is not 0; otherwise the call is ignored while one runs.
     */
    fun regenerateMessage(activity: FragmentActivity, index: Int, force: Int) {
        if (index !in messages.indices) return
        if (isChatting.value) {
            if (force == 0) return
            chatJob?.cancel()
        }
        val history = messages.take(index)
        while (messages.size > index) messages.removeAt(messages.lastIndex)
        messages.add(AGAiChatMessage(role = "assistant", content = ""))
        isChatting.value = true
        chatJob = launchStreamRequest(
            requestBlock = {
                if (sessionId.longValue == 0L && AGV2UserUtils.isLogin()) {
                    sessionId.longValue = repository.createSession(model = selectedModel.value.id).takeIf { it.code == 20000 }?.data?.id ?: 0L
                }
                repository.chatStream(AGAiChatRequest(model = selectedModel.value.id, messages = history, session_id = sessionId.longValue))
            },
            onEvent = { event ->
                when {
                    event is SSEEvent.Data -> appendDelta(event.json)
                    event is SSEEvent.Done -> Unit
                    isSSEAuthRequired(event) -> AGLoginManager.with(activity).execute()
                    else -> Toaster.k(onSSEError(event))
                }
            },
            onComplete = { isChatting.value = false }
        )
    }

    private fun appendDelta(json: JSONObject?) {
        val delta = json?.optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("delta")
        val text = delta?.optString("content").orEmpty()
        if (text.isEmpty() || text == "null") return
        val last = messages.lastIndex
        messages[last] = messages[last].copy(content = messages[last].safeContent + text)
    }
}
