/*
 * Declares the feedback endpoints: submit an item, page through items, page through and add to the
 * conversation under one item, and delete an item. List calls take the page number as a query
 * value and return NetPaginationResponse. All paths start at the host root.
 */
package com.norbelia.total.interfacee.net

import com.norbelia.total.bean.ConversationCreateRequest
import com.norbelia.total.bean.ConversationDto
import com.norbelia.total.bean.FeedbackDto
import com.norbelia.total.bean.FeedbackRequestBody
import com.norbelia.total.bean.NetPaginationResponse
import com.norbelia.total.bean.NetResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AGFeedBackApi {

    /**
     * Only this method states the JSON Content-Type in an explicit header. The body is a
     * FeedbackRequestBody serialized by the converter.
     */
    @Headers("Content-Type:application/json")
    @POST("/api/v2/feedback")
    suspend fun feedBack(@Body body: FeedbackRequestBody): NetResponse

    @GET("/api/v2/feedback/list")
    suspend fun fetchAllFeedback(
        @Query("page") page: Int
    ): NetPaginationResponse<FeedbackDto>

    /**
     * feedbackId is placed into the URL path. For example, id 12 with page 2 requests
     * /api/v2/feedback/conversations/12?page=2.
     */
    @GET("/api/v2/feedback/conversations/{feedbackId}")
    suspend fun fetchConversations(
        @Path("feedbackId") feedbackId: Int,
        @Query("page") page: Int
    ): NetPaginationResponse<ConversationDto>

    @POST("/api/v2/feedback/conversations")
    suspend fun createConversation(
        @Body body: ConversationCreateRequest
    ): NetResponse

    /**
     * The id is a path segment, as in /api/v2/feedback/7, and only the NetResponse status comes
     * back.
     */
    @retrofit2.http.DELETE("/api/v2/feedback/{id}")
    suspend fun deleteFeedback(
        @Path("id") id: Int
    ): NetResponse
}
