/*
 * Backs the feedback screens: it pages the user's feedback list and the conversation messages of
 * one selected feedback, and sends new feedback, replies and deletions through the repository.
 * Network calls go through launchNetRequest, and results are handed back to the caller's success
 * or failure callbacks. The feedback list pager keeps a reference to its newest paging source so a
 * refresh can invalidate it and make the pager reload. selectFeedback must run before
 * conversationPager is read, since that pager reads the selected feedback's id.
 */
package com.norbelia.total.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.norbelia.total.bean.ConversationCreateRequest
import com.norbelia.total.bean.ConversationDto
import com.norbelia.total.bean.FeedbackDto
import com.norbelia.total.bean.FeedbackFilesType
import com.norbelia.total.bean.FeedbackRequestBody
import com.norbelia.total.pagesource.ConversionListSource
import com.norbelia.total.pagesource.FeedBackListSource
import com.norbelia.total.repository.AGFeedBackRepository
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.PackageMappingUtils
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.base.BaseNetViewModel
import com.hjq.toast.Toaster
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@HiltViewModel
class AGFeedBackViewModel @Inject constructor(
    val repository: AGFeedBackRepository
) : BaseNetViewModel() {

    /**
     * refreshConversionList invalidates this only after it has been assigned; until then a refresh
     * does nothing.
     */
    lateinit var conversionListSource: ConversionListSource

    lateinit var feedBackSource: FeedBackListSource

    /**
     * Compose state, so composables that read selectedFeedback recompose when a different feedback
     * is selected.
     */
    private val _selectedFeedback = mutableStateOf<FeedbackDto?>(null)

    private val TAG = "AGFeedBackViewModel"

    val selectedFeedback: FeedbackDto?
        get() = _selectedFeedback.value

    /**
     * The factory runs again after every invalidation, and cachedIn keeps loaded pages in
     * viewModelScope so collectors that resubscribe don't start a new load.
     */
    val feedBackListPager: Flow<PagingData<FeedbackDto>> = Pager(
        config = PagingConfig(pageSize = 20),
        initialKey = null,
        pagingSourceFactory = {
            // Keep the current source so refreshFeedbackList() can invalidate it
            FeedBackListSource(repository).also {
                feedBackSource = it
            }
        }
    ).flow.cachedIn(viewModelScope)

    /**
     * Each read builds a new Pager whose source is bound to the feedback selected at that moment,
     * falling back to id 0 when none is selected.
     */
    val conversionPager: Flow<PagingData<ConversationDto>>
        get() = Pager(
            config = PagingConfig(pageSize = 20),
            initialKey = null,
            pagingSourceFactory = {
                ConversionListSource(selectedFeedback?.id ?: 0, repository).also { conversionListSource = it }
            }
        ).flow.cachedIn(viewModelScope)

    fun createFeedbackConversation(
        body: ConversationCreateRequest,
        onSuccess: () -> Unit,
        onFailed: (String) -> Unit
    ) {
        // The error code from launchNetRequest is dropped; only the message reaches onFailed.
        launchNetRequest(
            request = { repository.createConversation(body) },
            onSuccess = { onSuccess() },
            onError = { _, message -> onFailed(message) }
        )
    }

    fun deleteFeedback(id: Int, onDeleteSuccess: () -> Unit) {
        // On success the list is invalidated first so it reloads without the deleted item, then
        // the caller is told; errors go only to Toaster.k, never to the caller.
        launchNetRequest(
            request = { repository.deleteFeedback(id) },
            onSuccess = {
                refreshFeedbackList()
                onDeleteSuccess()
            },
            onError = { _, message ->
                Toaster.k(message)
            }
        )
    }

    fun feedBack(
        packageName: String,
        content: String,
        contact: String,
        appName: String,
        model: String,
        appVersion: String,
        osType: String,
        osVersion: String,
        deviceUniqueId: String,
        category: String,
        files: List<FeedbackFilesType>,
        onSuccess: () -> Unit,
        onFailed: (String) -> Unit
    ) {
        // appKey and platform are taken from PackageMappingUtils rather than from the caller.
        val appKey = PackageMappingUtils.getAppKey()
        val platform = PackageMappingUtils.getPlatform()

        // A blank contact is sent as null, and each file is reduced to a map of its storage key
        // and an isVideo flag.
        val requestBody = FeedbackRequestBody(
            packageName = packageName,
            appKey = appKey,
            platform = platform,
            content = content,
            contact = contact.ifEmpty { null },
            appName = appName,
            model = model,
            version = appVersion,
            osType = osType,
            osVersion = osVersion,
            deviceUniqueId = deviceUniqueId,
            category = category,
            umChannel = UmUtils.getUmChannel(),
            files = files.map {
                mapOf("key" to it.qiniuKey, "isVideo" to it.isVideo())
            }
        )
        LL.e(TAG, "requestBody = $requestBody")
        launchNetRequest(
            request = { repository.feedBack(requestBody) },
            onSuccess = { onSuccess() },
            onError = { _, message ->
                onFailed(message)
            }
        )
    }

    fun refreshConversionList() {
        LL.e(TAG, "刷新对话列表！")
        if (::conversionListSource.isInitialized) {
            conversionListSource.invalidate()
        }
    }

    fun refreshFeedbackList() {
        LL.e(TAG, "刷新列表！")
        if (::feedBackSource.isInitialized) {
            feedBackSource.invalidate()
        }
    }

    /**
     * Storing the selection before the refresh means any conversation source made afterwards uses
     * the new feedback's id.
     */
    fun selectFeedback(feedback: FeedbackDto) {
        _selectedFeedback.value = feedback
        refreshConversionList()
    }
}
