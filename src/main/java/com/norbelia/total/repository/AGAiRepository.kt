/*
 * Thin singleton wrapper over AGAiApi for the AI assistant: every suspend call forwards straight
 * to the API and returns its response unchanged, with no caching, retry or error handling. The
 * streaming chat call returns the raw Retrofit Response so the caller reads the body stream
 * itself. Session, message-history and model calls return parsed NetDataResponse wrappers. List
 * calls page from 1, defaulting to 20 sessions or 50 messages per page.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.AGAiChatMessageItem
import com.norbelia.total.bean.AGAiChatRequest
import com.norbelia.total.bean.AGAiChatSession
import com.norbelia.total.bean.AGAiModel
import com.norbelia.total.bean.AGAiPageResult
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.interfacee.net.AGAiApi

import javax.inject.Inject
import javax.inject.Singleton

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * 平台侧 AI 助手仓库
 */
@Singleton
class AGAiRepository @Inject constructor(
    private val api: AGAiApi
) {
    // ── 流式对话 ─────────────────────────────────────────────────────────────────

    suspend fun chatStream(body: AGAiChatRequest): Response<ResponseBody> = api.chatStream(body)

    // ── 会话管理 ────────────────────────────────────────────────────────────────

    suspend fun getSessions(page: Int = 1, pageSize: Int = 20): NetDataResponse<AGAiPageResult<AGAiChatSession>> =
        api.getSessions(page, pageSize)

    /**
     * Both keys are always sent; an omitted title or model goes out as an empty string rather than
     * being left out of the map.
     */
    suspend fun createSession(title: String = "", model: String = ""): NetDataResponse<AGAiChatSession> =
        api.createSession(mapOf("title" to title, "model" to model))

    suspend fun deleteSession(sessionId: Long): NetDataResponse<Any> =
        api.deleteSession(sessionId)

    /**
     * The new title travels in a one-entry body map while the session id is passed separately, so
     * only the title is in the body.
     */
    suspend fun updateSessionTitle(sessionId: Long, title: String): NetDataResponse<Any> =
        api.updateSessionTitle(sessionId, mapOf("title" to title))

    // ── 消息历史 ────────────────────────────────────────────────────────────────

    suspend fun getSessionMessages(
        sessionId: Long,
        page: Int = 1,
        pageSize: Int = 50
    ): NetDataResponse<AGAiPageResult<AGAiChatMessageItem>> =
        api.getSessionMessages(sessionId, page, pageSize)

    // ── 模型列表 ────────────────────────────────────────────────────────────────

    suspend fun getModels(): NetDataResponse<List<AGAiModel>> = api.getModels()
}
