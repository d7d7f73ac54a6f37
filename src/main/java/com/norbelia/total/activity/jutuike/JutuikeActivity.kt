/*
 * Shows a two-column grid of promotion activities for one category entry, lets the user filter
 * them locally, and opens a link for whichever card is tapped. onCreate resolves the entry and
 * hands it to the Compose screen, which keeps its UI state in remembered holders. Every refresh
 * goes through triggerRefresh, then loadActivities, then the view model, whose success callback
 * writes the result back into that state. A tap goes through loadLink, which first checks for a
 * bound phone and then asks the view model for a link. The result is tried in order: copy dialog,
 * weixin scheme, system browser, in-app WebView, mini program, and finally a failure toast.
 */
package com.norbelia.total.activity.jutuike

import com.norbelia.total.activity.base.AGBaseActivity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norbelia.total.R
import com.norbelia.total.activity.AGPersonalInformationActivity
import com.norbelia.total.activity.YouthModActivity
import com.norbelia.total.bean.JutuikeEntry
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGLoginUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.CopyTextUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.pay.AGPayUtils
import com.norbelia.total.viewmodel.AGJutuikeViewModel
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.MessageDialog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dagger.hilt.android.AndroidEntryPoint

/**
 * 剧推客活动页 Compose 版本
 *
 * Activity 仅负责：
 * 1. 接收入参 Entry 并设置 setContent
 * 2. 数据加载回调（调用 ViewModel）
 * 3. 复杂交互（链接处理、外链跳转、小程序拉起、对话框）
 *
 * UI 渲染完全由 Compose 管理。
 */
@AndroidEntryPoint(AGBaseActivity::class)
class JutuikeActivity : Hilt_JutuikeActivity() {

    /**
     * Hilt-provided view model that performs the two remote calls, getActivities and getLink;
     * every result comes back through the callbacks passed in here.
     */
    private val viewModel: AGJutuikeViewModel by viewModels()

    companion object {
        // Intent extra key under which callers must put a Serializable JutuikeEntry; anything else
        // under this key is treated as missing.
        const val EXTRA_ENTRY = "entry"
        private const val TAG = "JutuikeActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, an extra of another type, or an entry whose name and code are both
        // empty all fall back to a default entry with code "all" and the localized all-coupons
        // title.
        val entry = (intent.getSerializableExtra(EXTRA_ENTRY) as? JutuikeEntry)
            ?.takeIf { it.name.isNotEmpty() || it.code.isNotEmpty() }
            ?: JutuikeEntry(
                name = getString(R.string.jutuike_all_coupons),
                code = "all"
            )

        // The entry is resolved once before setContent, so a recreated activity builds it again
        // from the same intent.
        setContent {
            AGThemeCompose {
                JutuikeScreen(
                    entry = entry,
                    onBack = { finish() },
                    onItemClick = { activity, currentEntry ->
                        loadLink(activity, currentEntry)
                    }
                )
            }
        }
    }

    // ── Compose UI ─────────────────────────────────────────────────────────

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun JutuikeScreen(
        entry: JutuikeEntry,
        onBack: () -> Unit,
        onItemClick: (com.norbelia.total.bean.JutuikeActivity, JutuikeEntry) -> Unit
    ) {
        // Context is read from the composition so image requests and the placeholder icon use the
        // hosting activity.
        val context = LocalContext.current
        // Remembered so the app icon is fetched once per composition and not on every
        // recomposition; it is used as both placeholder and error image.
        val placeholderIcon = remember { AppIconUtils.getAppIcon(context) }

        // Holds the entry as state because a successful load replaces it with the server's
        // version, which redraws the title and the banner.
        val currentEntry = remember { mutableStateOf(entry) }
        val searchQuery = remember { mutableStateOf("") }
        // Snapshot list that triggerRefresh clears and refills in place, so the grid recomposes
        // without the list reference changing.
        val activities = remember { mutableStateListOf<com.norbelia.total.bean.JutuikeActivity>() }
        // True from the start of a refresh until either callback runs; it keeps the empty-state
        // view hidden while a load is in flight.
        val isLoading = remember { mutableStateOf(false) }

        // Keyed on Unit, so the first load runs once when the screen enters composition and not on
        // later recompositions.
        LaunchedEffect(Unit) {
            triggerRefresh(isLoading, currentEntry, activities)
        }

        // toList() copies the current contents, so the key compares equal only while the items are
        // the same; a refill or a new query recomputes the filter, while other recompositions
        // reuse it.
        val filteredActivities = remember(searchQuery.value, activities.toList()) {
            val query = searchQuery.value.trim()
            // The query is trimmed first: "  abc " becomes "abc", and a query of only spaces shows
            // the whole list.
            if (query.isEmpty()) {
                activities
            } else {
                // Matching is case-insensitive over name, description and category: "abc" matches
                // an act_name of "ABCdef" or a cate_name containing "Abc".
                activities.filter {
                    it.act_name.contains(query, ignoreCase = true) ||
                            it.desc.contains(query, ignoreCase = true) ||
                            it.cate_name.contains(query, ignoreCase = true)
                }
            }
        }

        // The title falls back to the localized all-coupons text whenever the current entry's name
        // is empty, including after the server replaces the entry.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            text = currentEntry.value.name
                                .ifEmpty { stringResource(R.string.jutuike_all_coupons) },
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                contentDescription = stringResource(R.string.back)
                            )
                        }
                    },
                    actions = {
                        IconButton(onClick = {
                            triggerRefresh(isLoading, currentEntry, activities)
                        }) {
                            Icon(
                                imageVector = Icons.Filled.Refresh,
                                contentDescription = stringResource(R.string.refresh)
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        navigationIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                        titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer
                    )
                )
            }
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .background(MaterialTheme.colorScheme.background),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Banner 图（可选）
                val bannerUrl = currentEntry.value.banner
                // The banner is drawn only when the current entry has a non-empty banner URL, so a
                // refresh that changes the entry can add or remove it.
                if (bannerUrl.isNotEmpty()) {
                    AsyncImage(
                        model = ImageRequest.Builder(context)
                            .data(bannerUrl)
                            .crossfade(true)
                            .placeholder(placeholderIcon)
                            .error(placeholderIcon)
                            .build(),
                        contentDescription = currentEntry.value.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(140.dp)
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                            .clip(RoundedCornerShape(12.dp)),
                        contentScale = ContentScale.Crop
                    )
                }

                // 搜索框
                OutlinedTextField(
                    value = searchQuery.value,
                    onValueChange = { searchQuery.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    shape = RoundedCornerShape(24.dp),
                    singleLine = true,
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Filled.Search,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    },
                    placeholder = { Text(text = stringResource(R.string.jutuike_search_hint)) },
                    trailingIcon = {
                        if (searchQuery.value.isNotEmpty()) {
                            // The clear button exists only while the query is non-empty; clearing
                            // resets the filter to show the full list.
                            IconButton(onClick = { searchQuery.value = "" }) {
                                Icon(
                                    imageVector = Icons.Filled.Clear,
                                    contentDescription = stringResource(R.string.clear)
                                )
                            }
                        }
                    },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.surface,
                        unfocusedContainerColor = MaterialTheme.colorScheme.surface,
                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant
                    )
                )

                // 空状态
                if (filteredActivities.isEmpty() && !isLoading.value) {
                    // Shown when nothing matches and no load is running, which covers an empty
                    // server list, a failed load and a query with no hits; the retry button
                    // reloads from the server without touching the query.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = 60.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Surface(
                                modifier = Modifier.size(72.dp),
                                shape = CircleShape,
                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.LocalOffer,
                                    contentDescription = null,
                                    modifier = Modifier.padding(18.dp),
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            }
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                text = stringResource(R.string.no_more_data),
                                fontSize = 15.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Button(
                                onClick = {
                                    triggerRefresh(isLoading, currentEntry, activities)
                                },
                                shape = RoundedCornerShape(20.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.primary
                                )
                            ) {
                                Text(text = stringResource(R.string.retry))
                            }
                        }
                    }
                } else {
                    // 活动列表
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(12.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // act_id is used as the item key, so it must be unique within the filtered
                        // list, as lazy grid keys must be; the click passes the entry current at
                        // tap time, not the one from onCreate.
                        items(
                            items = filteredActivities,
                            key = { it.act_id }
                        ) { item ->
                            JutuikeItemCard(
                                activity = item,
                                onClick = { onItemClick(item, currentEntry.value) }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one activity card: a cropped cover image above an optional category tag, a one-line
     * name and an optional two-line description.
     */
    @Composable
    fun JutuikeItemCard(
        activity: com.norbelia.total.bean.JutuikeActivity,
        onClick: () -> Unit
    ) {
        val context = LocalContext.current
        val placeholderIcon = remember { AppIconUtils.getAppIcon(context) }
        // The cover falls back from img to icon to poster: with img "" and icon "" and poster
        // "p.jpg" the card loads "p.jpg"; if all three are empty the request errors and shows the
        // app icon.
        val cardImageUrl = activity.img.ifEmpty { activity.icon }
            .ifEmpty { activity.poster }

        // The whole card is clickable, so a tap anywhere on image or text calls onClick.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                // 卡片封面图
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(cardImageUrl)
                        .crossfade(true)
                        .placeholder(placeholderIcon)
                        .error(placeholderIcon)
                        .build(),
                    contentDescription = activity.act_name,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.2f)
                        .clip(
                            RoundedCornerShape(
                                topStart = 14.dp,
                                topEnd = 14.dp
                            )
                        )
                        .background(MaterialTheme.colorScheme.surfaceVariant),
                    contentScale = ContentScale.Crop
                )

                // 卡片文字区域
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp)) {
                    // 分类标签
                    if (activity.cate_name.isNotEmpty()) {
                        // The category chip is skipped when cate_name is empty, so cards in one
                        // row can differ in height.
                        Surface(
                            modifier = Modifier.padding(bottom = 4.dp),
                            shape = RoundedCornerShape(4.dp),
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.08f)
                        ) {
                            Text(
                                text = activity.cate_name,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                fontSize = 10.sp,
                                fontWeight = FontWeight.Medium,
                                color = MaterialTheme.colorScheme.primary
                            )
                        }
                    }

                    // 活动名称
                    Text(
                        text = activity.act_name,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )

                    // 活动描述
                    if (activity.desc.isNotEmpty()) {
                        // The spacer sits inside the check so cards without a description get no
                        // extra gap under the name.
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = activity.desc,
                            fontSize = 12.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }

    // ── Compose 侧的刷新辅助方法 ──────────────────────────────────────────────

    /**
     * Compose 侧调用的刷新入口。
     * 直接操作 state 变量，加载完成后写入结果。
     */
    private fun triggerRefresh(
        isLoadingState: androidx.compose.runtime.MutableState<Boolean>,
        currentEntryState: androidx.compose.runtime.MutableState<JutuikeEntry>,
        activitiesList: androidx.compose.runtime.snapshots.SnapshotStateList<
            com.norbelia.total.bean.JutuikeActivity>
    ) {
        // Set before the call so the empty-state view stays hidden until a callback clears it.
        isLoadingState.value = true
        // On success the entry state is replaced before the list is cleared and refilled, so
        // title, banner and items all come from the same response.
        loadActivities(
            entry = currentEntryState.value,
            onSuccess = { mergedEntry, filtered ->
                isLoadingState.value = false
                currentEntryState.value = mergedEntry
                activitiesList.clear()
                activitiesList.addAll(filtered)
            },
            onError = {
                isLoadingState.value = false
            }
        )
    }

    // ── 业务方法 ──────────────────────────────────────────────────────────────

    /**
     * 加载活动列表，entry 由接口返回实际数据覆盖，然后回调 onSuccess。
     */
    private fun loadActivities(
        entry: JutuikeEntry,
        onSuccess: (JutuikeEntry, List<com.norbelia.total.bean.JutuikeActivity>) -> Unit,
        onError: ((String) -> Unit)? = null
    ) {
        // In youth mode the screen shows a notice and closes itself without requesting data, and
        // neither callback is invoked.
        if (YouthModActivity.isYouthMode()) {
            Toaster.i(R.string.youth_mode_recharge_disabled)
            finish()
            return
        }
        showLoading()
        // An empty code is sent as "all", matching the default entry built in onCreate.
        val code = entry.code.ifEmpty { "all" }
        viewModel.getActivities(
            code,
            { response ->
                dismissLoading()
                // The server's entry, when present, replaces the local one; a null response entry
                // keeps the entry that was passed in.
                val resolvedEntry = response.entry ?: entry
                var safeList = response.safeList
                // When the resolved code is "vip_card", only activities with act_id 50 or 98 are
                // kept, whatever else the server returned.
                if (resolvedEntry.code == "vip_card") {
                    safeList = safeList.filter { it.act_id == 50 || it.act_id == 98 }
                }
                // Passes the resolved entry and not the request entry, so later refreshes use the
                // server's code.
                onSuccess(resolvedEntry, safeList)
            },
            { error ->
                dismissLoading()
                LL.e(TAG, "getActivities error: $error")
                // The error text is shown to the user and then handed to the optional onError,
                // which the Compose side uses to clear its loading flag.
                Toaster.k(error)
                onError?.invoke(error)
            }
        )
    }

    /**
     * Resolves a tap on a card into a link from the view model and opens it with the first method
     * that succeeds.
     */
    private fun loadLink(activity: com.norbelia.total.bean.JutuikeActivity,
                         currentEntry: JutuikeEntry) {
        val loginPhone = AGV2UserUtils.loginPhone
        // Without a login phone, activities with act_id 50 or 98, or whose category contains 卡券 or
        // 会员, stop here with the bind-phone dialog and no request is made.
        if (loginPhone.isEmpty() &&
            (activity.act_id == 50 || activity.act_id == 98 ||
                    activity.cate_name.contains("卡券") ||
                    activity.cate_name.contains("会员"))
        ) {
            showPhoneBindGuideDialog()
            return
        }

        showLoading()
        // Every character outside ASCII letters and digits is removed, so "com.example.app" is
        // sent as "comexampleapp"; if nothing is left, "exampleapp" is sent.
        val packageName = getPackageName().replace("[^a-zA-Z0-9]".toRegex(), "")
            .ifEmpty { "exampleapp" }

        viewModel.getLink(
            activity.act_id,
            packageName,
            loginPhone,
            { link ->
                dismissLoading()
                // Prefers long_h5 and falls back to h5; when both are empty the H5 branches are
                // skipped and only the mini-program path remains.
                val longH5Link = link.long_h5.ifEmpty { link.h5 }

                // 卡券/会员：仅复制链接 + 提示手动打开
                if ((activity.act_id == 50 || activity.act_id == 98) && longH5Link.isNotEmpty()) {
                    // For act_id 50 or 98 with an H5 link, the link is never opened; the user is
                    // only offered a copy-and-open-WeChat dialog.
                    showCopyLinkDialog(longH5Link)
                    return@getLink
                }

                // 普通链接：weixin 跳转优先 → 外部浏览器 → 小程序
                if (longH5Link.isNotEmpty()) {
                    if (longH5Link.startsWith("weixin://")) {
                        try {
                            // FLAG_ACTIVITY_NEW_TASK starts the target in its own task, separate
                            // from this activity's back stack.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(longH5Link))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            return@getLink
                        } catch (e: Exception) {
                            LL.e(TAG, "open weixin scheme error: ${e.message}")
                        }
                    }

                    // The WebView title prefers the activity name and falls back to the entry
                    // name.
                    val title = activity.act_name.ifEmpty { currentEntry.name }
                    // Returns only when the browser or WebView actually started; otherwise the
                    // mini-program path is tried next.
                    if (openExternalBrowser(longH5Link, title)) {
                        return@getLink
                    }
                }

                // 拉起微信小程序：双位置 fallback 获取 originalId + pagePath
                val weApp = link.we_app_info
                // Uses the first non-empty of we_app_info.original_id, link.original_id,
                // we_app_info.app_id and link.we_app_id; with we_app_info null and original_id
                // empty, the result is link.we_app_id.
                val originalId = (weApp?.original_id ?: "")
                    .ifEmpty { link.original_id }
                    .ifEmpty { weApp?.app_id ?: "" }
                    .ifEmpty { link.we_app_id }
                // With we_app_info present but page_path empty, link.we_page_path is used; with
                // we_app_info or its page_path null, link.we_page_path is used as well.
                val pagePath = weApp?.page_path
                    ?.ifEmpty { link.we_page_path }
                    ?: link.we_page_path

                // Both the id and the page path are required; if either is empty the launch is
                // skipped and the failure toast is shown.
                if (originalId.isNotEmpty() && pagePath.isNotEmpty()) {
                    if (launchWeChatMiniProgram(originalId, pagePath)) {
                        return@getLink
                    }
                }

                // Reached only when every open method above was skipped or failed.
                Toaster.i(R.string.jutuike_link_fail)
            },
            { error ->
                dismissLoading()
                LL.e(TAG, "getLink error: $error")
                // An empty error message is replaced with the generic link-failure text so the
                // toast never shows blank.
                Toaster.k(error.ifEmpty { getString(R.string.jutuike_link_fail) })
            }
        )
    }

    /**
     * 使用系统浏览器打开链接，
     * 如果打开失败，则回退到应用内 WebViewActivity。
     * @return true 表示链接已成功打开
     */
    private fun openExternalBrowser(url: String, title: String): Boolean {
        // 优先走系统浏览器
        try {
            // Starting the view intent throws when no app can handle the URL, and that exception
            // is what sends control to the WebView fallback.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            return true
        } catch (e: Exception) {
            LL.e(TAG, "openExternalBrowser failed: ${e.message}, falling back to WebView")
        }

        // 回退到应用内 WebViewActivity
        try {
            // The WebView fallback receives the URL and title as the "url" and "title" extras.
            val intent = Intent(this, com.norbelia.total.activity.WebViewActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            startActivity(intent)
            return true
        } catch (e: Exception) {
            LL.e(TAG, "open WebViewActivity fallback failed: ${e.message}")
            return false
        }
    }

    /**
     * 尝试拉起微信小程序
     */
    private fun launchWeChatMiniProgram(originalId: String, pagePath: String): Boolean {
        // Any exception while building or sending the request is logged and reported as false, so
        // the caller falls through to the failure toast.
        return try {
            val appId = AGPayUtils.getWeChatAppId()
            // Without a configured WeChat app id the SDK cannot be created, so the launch is
            // abandoned.
            if (appId.isNullOrEmpty()) return false

            val wxapi = WXAPIFactory.createWXAPI(this, appId, false)
            // Checks that WeChat is installed before sending, since sendReq cannot open a mini
            // program without the WeChat app.
            if (!wxapi.isWXAppInstalled) return false

            val req = WXLaunchMiniProgram.Req()
            req.userName = originalId
            req.path = pagePath
            // Always targets the release build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            // The SDK's sendReq result becomes this method's result, so false here also leads to
            // the failure toast.
            wxapi.sendReq(req)
        } catch (e: Exception) {
            LL.e(TAG, "launchWeChatMiniProgram error: ${e.message}")
            false
        }
    }

    /**
     * 显示链接复制 + 引导打开微信对话框（卡券/会员专用）
     */
    private fun showCopyLinkDialog(link: String) {
        // Dialog argument order is title, message, OK text, cancel text.
        MessageDialog.show(
            getString(R.string.tips),
            getString(R.string.jutuike_wechat_only_prompt),
            getString(R.string.jutuike_copy_and_open_wechat),
            getString(R.string.cancel)
        ).setOkButton { _, _ ->
            CopyTextUtils.copyTextToBoardAndShowOk(this, link)
            // The link is copied to the clipboard before WeChat is opened, so it is ready to paste
            // there.
            AGLoginUtils.openWeChatApp(this)
            // Both buttons return false, which lets the dialog close as usual after the click.
            false
        }.setCancelButton { _, _ ->
            false
        }
    }

    /**
     * 显示手机号绑定引导对话框
     */
    private fun showPhoneBindGuideDialog() {
        // Offers one button for two cases: logged-in users without a phone go to the personal
        // information screen, and users who are not logged in go to login.
        MessageDialog.show(
            getString(R.string.warm_tips),
            getString(R.string.phone_bind_guide_msg),
            getString(R.string.go_login_or_bind),
            getString(R.string.cancel_recharge)
        ).setOkButton { _, _ ->
            if (AGV2UserUtils.isLogin()) {
                startActivity(Intent(this, AGPersonalInformationActivity::class.java))
            } else {
                AGLoginMigrationHelper.login(this)
            }
            // After choosing either route nothing is retried here; the user must tap the card
            // again once a phone is bound.
            false
        }.setCancelButton { _, _ ->
            false
        }
    }
}
