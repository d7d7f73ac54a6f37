/*
 * Retrofit suspend endpoints for AI chat: a streamed reply, paged sessions and their messages,
 * session create, rename and delete, and the model list. Every call sends the Domain-Name header
 * api_domain_go, and page numbering starts at 1 by default.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.AGAiChatMessageItem
import com.norbelia.total.bean.AGAiChatRequest
import com.norbelia.total.bean.AGAiChatSession
import com.norbelia.total.bean.AGAiModel
import com.norbelia.total.bean.AGAiPageResult
import com.norbelia.total.bean.NetDataResponse

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * AI Chat API：发送消息、流式、会话、模型
 */
interface AGAiApi {

    @POST("/api/v2/ai/chat/stream")
    @Streaming
    @Headers("Domain-Name: api_domain_go")
    suspend fun chatStream(@Body request: AGAiChatRequest): Response<ResponseBody>

    @GET("/api/v2/ai/chat/sessions")
    @Headers("Domain-Name: api_domain_go")
    suspend fun getSessions(
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 20
    ): NetDataResponse<AGAiPageResult<AGAiChatSession>>

    @POST("/api/v2/ai/chat/sessions")
    @Headers("Domain-Name: api_domain_go")
    suspend fun createSession(@Body body: Map<String, String>): NetDataResponse<AGAiChatSession>

    @DELETE("/api/v2/ai/chat/sessions/{id}")
    @Headers("Domain-Name: api_domain_go")
    suspend fun deleteSession(@Path("id") sessionId: Long): NetDataResponse<Any>

    /**
     * Messages default to 50 per page, sessions to 20.
     */
    @GET("/api/v2/ai/chat/sessions/{id}/messages")
    @Headers("Domain-Name: api_domain_go")
    suspend fun getSessionMessages(
        @Path("id") sessionId: Long,
        @Query("page") page: Int = 1,
        @Query("size") size: Int = 50
    ): NetDataResponse<AGAiPageResult<AGAiChatMessageItem>>

    @GET("/api/v2/ai/chat/models")
    @Headers("Domain-Name: api_domain_go")
    suspend fun getModels(): NetDataResponse<List<AGAiModel>>

    /**
     * Renames via PUT with a string map body, which the configured converter serialises in the
     * same way as for createSession.
     */
    @PUT("/api/v2/ai/chat/sessions/{id}")
    @Headers("Domain-Name: api_domain_go")
    suspend fun updateSessionTitle(
        @Path("id") sessionId: Long,
        @Body body: Map<String, String>
    ): NetDataResponse<Any>
}
