/*
 * Forwards feedback operations to AGFeedBackApi. These cover submitting and deleting feedback,
 * paging through feedback, and paging through and adding to the conversation under one feedback
 * item, keyed by its Int id. No results are cached.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.ConversationCreateRequest
import com.norbelia.total.bean.ConversationDto
import com.norbelia.total.bean.FeedbackDto
import com.norbelia.total.bean.FeedbackRequestBody
import com.norbelia.total.bean.NetPaginationResponse
import com.norbelia.total.bean.NetResponse
import com.norbelia.total.interfacee.net.AGFeedBackApi

import javax.inject.Inject

import retrofit2.http.Body

class AGFeedBackRepository @Inject constructor(
    private val myAPi: AGFeedBackApi
) {

    suspend fun feedBack(
        @Body body: FeedbackRequestBody
    ): NetResponse {
        return myAPi.feedBack(body)
    }

    suspend fun getFeedbackList(
        page: Int
    ): NetPaginationResponse<FeedbackDto> {
        // Arguments are passed by name, so reordering the API's parameters cannot swap which value
        // goes where.
        return myAPi.fetchAllFeedback(
            page = page,
        )
    }

    /**
     * No default page is given, so the caller chooses where numbering starts.
     */
    suspend fun fetchConversations(
        feedBackId: Int,
        page: Int,
    ): NetPaginationResponse<ConversationDto> {
        return myAPi.fetchConversations(
            feedbackId = feedBackId,
            page = page,
        )
    }

    suspend fun createConversation(
        body: ConversationCreateRequest
    ): NetResponse {
        return myAPi.createConversation(body)
    }

    suspend fun deleteFeedback(id: Int): NetResponse {
        return myAPi.deleteFeedback(id)
    }
}
