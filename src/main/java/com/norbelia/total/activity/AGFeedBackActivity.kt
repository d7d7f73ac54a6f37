/*
 * Shows a feedback form where the user types up to 1000 characters and attaches up to five images
 * or videos, then submits them with device and app details after a login check. Picked media comes
 * from either the compatible photo picker or the system GET_CONTENT picker and goes into
 * uploadToMyNas. That method appends entries to mLocalSelect and uploads each file through
 * fileViewModel, and every finished upload appends a FeedbackFilesType to mNetSelects. The two
 * snapshot lists and contentState are the shared state the Compose UI reads, so the submit button
 * stays disabled until mNetSelects has caught up with mLocalSelect. Leaving with text or uploaded
 * files asks for confirmation and deletes the uploaded files remotely, and cache copies are
 * deleted in onDestroy. initIntent must run before setContent because the title, hint, description
 * and flags it sets are plain fields the composables read without observing.
 */
package com.norbelia.total.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.norbelia.total.R
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.bean.FeedbackFilesType
import com.norbelia.total.dialog.AGDialogUtils
import com.norbelia.total.image.gallery.entity.ScanEntity
import com.norbelia.total.image.picker.AGMediaType
import com.norbelia.total.image.picker.AGPhotoPicker
import com.norbelia.total.image.picker.registerForPhotoPickerCompat
import com.norbelia.total.image.utils.GalleryUtils
import com.norbelia.total.ui.compose.AGBackString
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGBottomDialogUtils
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.DeviceUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.NasUtils
import com.norbelia.total.utils.PhoneUtil
import com.norbelia.total.viewmodel.AGFeedBackViewModel
import com.norbelia.total.viewmodel.AGFileViewModel
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.MessageDialog
import dagger.hilt.android.AndroidEntryPoint
import java.io.File

@AndroidEntryPoint(AGBaseComposeActivity::class)
class AGFeedBackActivity : Hilt_AGFeedBackActivity() {
    /**
     * Receives the final submission in submit; feedBack is the only call made on it here.
     */
    val viewModel: AGFeedBackViewModel by viewModels()
    /**
     * Performs both the uploads of attached files and their remote deletions, which are addressed
     * by each entry's qiniuKey.
     */
    val fileViewModel: AGFileViewModel by viewModels()
    /**
     * Attachment cap, enforced in both picker callbacks, in selectMedia and by hiding the
     * placeholder; the photo picker launcher is registered with the literal 5 rather than this
     * field.
     */
    private val maxPic = 5
    /**
     * Character limit applied while typing, in the enable rule and in the counter; submit compares
     * the trimmed text against the literal 1000 instead of this field.
     */
    private val maxLength = 1000
    private val TAG = "AGFeedBackActivity"
    /**
     * Filled by initIntent from intent extras with string-resource fallbacks; these are plain
     * fields, not Compose state, so changing them after setContent would not redraw the UI.
     */
    private var title = ""
    private var desc = ""
    private var category = ""
    private var contentHint = ""
    /**
     * True only when the shown title equals the default feedback string; it controls the guide
     * card and is passed to the exit confirmation dialogs.
     */
    private var isFeedBack = true

    // 反馈正文内容
    private val contentState = mutableStateOf("")
    /**
     * Media picked on this device, in pick order; its size drives the free-slot count, the
     * thumbnails and the placeholder counter.
     */
    private val mLocalSelect = mutableStateListOf<ScanEntity>()
    /**
     * Results of finished uploads, appended in completion order; deleteImage finds an entry
     * through mNetSources, and submit sends a copy of it as the file list.
     */
    private val mNetSelects = mutableStateListOf<FeedbackFilesType>()
    /**
     * The picked entity each finished upload came from.
     */
    private val mNetSources = HashMap<FeedbackFilesType, ScanEntity>()
    /**
     * Files resolved inside cacheDir during upload; not observed by Compose and emptied only in
     * onDestroy.
     */
    private val mTempUploadFiles = ArrayList<File>()


    // 使用兼容的照片选择器
    private val photoPickerLauncher =
        registerForPhotoPickerCompat(maxItems = 5) { uris ->
            LL.e(
                TAG,
                "onPhotoPickerResources: ${uris.size}"
            )
            // An empty result means the picker returned nothing, so the lists stay unchanged.
            if (uris.isNotEmpty()) {
                // Slots left before the cap. Example: with 3 already picked and 4 returned,
                // availableSlots is 2, the toast shows and only the first 2 are kept.
                val availableSlots = maxPic - mLocalSelect.size
                if (availableSlots <= 0) {
                    Toaster.show(
                        getString(
                            R.string.ag_gallery_max_count_reached,
                            maxPic
                        )
                    )
                    return@registerForPhotoPickerCompat
                }

                // Overflow is trimmed rather than rejected, keeping the earliest picks in the
                // order the picker returned them.
                val selectedUris = if (uris.size > availableSlots) {
                    Toaster.show(getString(R.string.ag_gallery_max_count_reached, maxPic))
                    uris.take(availableSlots)
                } else {
                    uris
                }

                // 加入列表并上传
                uploadToMyNas(selectedUris)
            }
        }

    // 兜底的系统文件选择器
    private val systemPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // A RESULT_OK with a null data intent adds nothing.
                val data = result.data
                data?.let { intent ->
                    val uris = mutableListOf<Uri>()

                    // 处理单选和多选的情况
                    val clipData = intent.clipData
                    // With multiple selection the URIs arrive in clipData, while a single pick
                    // only sets intent.data, so both sources are checked in that order.
                    if (clipData != null) {
                        // 多选模式
                        for (i in 0 until clipData.itemCount) {
                            val uri = clipData.getItemAt(i).uri
                            uris.add(uri)
                        }
                    } else {
                        // 单选模式
                        intent.data?.let { uris.add(it) }
                    }

                    if (uris.isNotEmpty()) {
                        // Converts raw URIs into ScanEntity values so both pickers feed
                        // uploadToMyNas the same type; the cap check then runs on the converted
                        // list, like the photo picker path.
                        val scanEntities = AGPhotoPicker.urisToScanEntities(
                            this,
                            uris
                        )
                        val availableSlots = maxPic - mLocalSelect.size
                        if (availableSlots <= 0) {
                            Toaster.show(
                                getString(
                                    R.string.ag_gallery_max_count_reached,
                                    maxPic
                                )
                            )
                            return@registerForActivityResult
                        }

                        val selectedUris = if (scanEntities.size > availableSlots) {
                            Toaster.show(getString(R.string.ag_gallery_max_count_reached, maxPic))
                            scanEntities.take(availableSlots)
                        } else {
                            scanEntities
                        }

                        // 加入列表并上传
                        uploadToMyNas(selectedUris)
                    }
                }
            }
        }

    /**
     * 反馈页面内容
     */
    @Composable
    private fun FeedBackScreenContent() {
        // Read once per composition; the disabled button colours below depend on it.
        val dark = MaterialTheme.colors.isLight.not()

        val contentText = contentState.value
        // Recomputed on every recomposition from contentState and the two snapshot lists. The
        // button is enabled only when the text is not blank, is within maxLength, has at least one
        // upload when images are required, and every local pick has a finished upload. Example: 2
        // picked and 1 uploaded gives 1 >= 2 false, so it stays disabled.
        val isSubmitBtnEnable = contentText.isNotBlank() &&
                contentText.length <= maxLength &&
                (!isRequireImage || mNetSelects.isNotEmpty()) &&
                mNetSelects.size >= mLocalSelect.size

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colors.background)
                .navigationBarsPadding()
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // 引导卡片
                if (isFeedBack) {
                    // The guide card appears only on the default feedback page, where isFeedBack
                    // is true.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 16.dp),
                        shape = RoundedCornerShape(14.dp), elevation = 2.dp
                    ) {
                        // 内容区域
                        FeedBackGuideContent()
                    }
                }

                // 文本输入卡片
                Card(
                    modifier = Modifier
                        .fillMaxWidth(), shape = RoundedCornerShape(14.dp), elevation = 2.dp
                ) {
                    Column(
                        modifier = Modifier.padding(14.dp)
                    ) {

                        // The container gets the same hint and current value as the field inside
                        // it.
                        AGPrivacySafeTextFieldContainer(
                            hint = contentHint,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(140.dp),
                            value = contentText
                        ) {
                            Box(modifier = Modifier.fillMaxSize()) {
                                BasicTextField(
                                    value = contentText,
                                    onValueChange = { newText ->
                                        if (newText.length <= maxLength) {
                                            // Within the limit the edit is kept as typed.
                                            contentState.value = newText
                                        } else {
                                            // 超出长度时截断并提示
                                            contentState.value = newText.substring(0, maxLength)
                                            // Longer input, for example a paste reaching 1005
                                            // characters, is cut to the first 1000 and the toast
                                            // reports the 5 dropped characters.
                                            Toaster.show(
                                                getString(
                                                    R.string.text_truncated,
                                                    newText.length - maxLength
                                                )
                                            )
                                        }
                                    },
                                    modifier = Modifier.fillMaxSize(),
                                    textStyle = TextStyle(
                                        color = MaterialTheme.colors.onSurface,
                                        fontSize = 15.sp,
                                        lineHeight = 22.sp
                                    ),
                                    cursorBrush = SolidColor(MaterialTheme.colors.primary)
                                )
                                // The hint overlays the empty field because BasicTextField draws
                                // no placeholder itself.
                                if (contentText.isEmpty()) {
                                    Text(
                                        text = contentHint,
                                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.4f),
                                        fontSize = 15.sp
                                    )
                                }
                            }
                        }

                        // 字符计数
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End
                        ) {
                            // Counts raw characters including whitespace, while submit trims
                            // before its own length check.
                            Text(
                                text = "${contentText.length}/$maxLength",
                                color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f),
                                fontSize = 12.sp
                            )
                        }
                    }
                }
                Spacer(Modifier.height(20.dp))

                // 简洁文本标识
                Row(
                    modifier = Modifier.padding(bottom = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = desc,
                        color = MaterialTheme.colors.onBackground,
                        style = MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.SemiBold)
                    )
                    // A red asterisk marks attachments as mandatory when the isRequireImage extra
                    // was set.
                    if (isRequireImage) {
                        Text(
                            text = " *",
                            color = Color(0xFFE53935),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }


                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The index handed to deleteImage is the position in mLocalSelect.
                    itemsIndexed(mLocalSelect) { index, entity ->
                        MediaThumbnailItem(
                            entity = entity,
                            onDelete = {
                                deleteImage(index)
                            },
                            onClick = {
                                previewMedia(entity)
                            }
                        )
                    }

                    // The placeholder disappears once maxPic items are picked, so adding more from
                    // the row is impossible at the cap.
                    if (mLocalSelect.size < maxPic) {
                        item {
                            // addPic receives the one-based position of the next free slot,
                            // mLocalSelect.size + 1.
                            AddMediaPlaceholder(
                                onClick = {
                                    addPic(mLocalSelect.size + 1)
                                }
                            )
                        }
                    }
                }

                Spacer(Modifier.height(30.dp))
            }

            // 提交按钮
            Surface(modifier = Modifier.fillMaxWidth(), elevation = 8.dp) {

                // Submission runs only inside the login manager's callback, so a logged-out user
                // goes through login first; submit then repeats the validation itself.
                Button(
                    onClick = {
                        AGLoginManager
                            .with(this@AGFeedBackActivity)
                            .callback(object : LoginCallback {
                                //需要登录才可以提交反馈
                                override fun onSuccess(userInfo: AGV2UserInfo) = submit()
                                override fun onFailure(status: LoginFailedStatus) {}
                            })
                            .execute()
                    },
                    enabled = isSubmitBtnEnable,
                    shape = RoundedCornerShape(24.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 12.dp)
                        .height(48.dp), colors = ButtonDefaults.buttonColors(
                        backgroundColor = MaterialTheme.colors.primary,
                        contentColor = MaterialTheme.colors.onPrimary,
                        disabledBackgroundColor = Color(
                            run {
                                // The disabled background is chosen per theme from dark.
                                if (dark) {
                                    // 深色模式：禁用态背景
                                    0xFF333333
                                } else {
                                    // 浅色模式：禁用态背景
                                    0xFFD1D5DB
                                }
                            }
                        ), disabledContentColor = Color(
                            run {
                                // The disabled text colour follows the same dark check as the
                                // background.
                                if (dark) {
                                    // 深色模式：禁用态文字
                                    0xFF777777
                                } else {
                                    // 浅色模式：禁用态文字
                                    0xFF9CA3AF
                                }
                            }
                        )
                    )
                ) {
                    // 提交按钮图标和文本
                    SubmitButtonText()
                }
            }
        }
    }


    // =========================================================================
    // 辅助 Composable
    // =========================================================================

    @Composable
    private fun MediaThumbnailItem(
        entity: ScanEntity,
        onDelete: () -> Unit,
        onClick: () -> Unit
    ) {
        // Context for Coil's request builder; the request is remembered by the painter across
        // recompositions.
        val context = LocalContext.current

        // 缩略图加载，开启 crossfade
        val painter = rememberAsyncImagePainter(
            model = ImageRequest.Builder(context)
                .data(entity.uri)
                .crossfade(true)
                .build()
        )

        // The outer 76dp box holds the clickable thumbnail and the delete badge as siblings, so
        // tapping the badge deletes instead of previewing.
        Box(
            modifier = Modifier
                .size(76.dp)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { onClick() }
            ) {
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // Videos get a dimming overlay with a play icon; the thumbnail itself is loaded
                // from the same uri as images.
                if (entity.isVideo) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.3f)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Default.PlayCircle,
                            "Video",
                            Modifier.size(28.dp),
                            Color.White
                        )
                    }
                }
            }

            // The badge sits in the top-right corner above the thumbnail and is clipped to a
            // circle, so only the round area is clickable.
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(22.dp)
                    .background(Color(0xCC000000), CircleShape)
                    .clip(CircleShape)
                    .clickable { onDelete() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.Close,
                    "Delete",
                    Modifier.size(14.dp),
                    Color.White
                )
            }
        }
    }

    // --- 添加媒体占位按钮 ---
    @Composable
    private fun AddMediaPlaceholder(onClick: () -> Unit) {
        // Chooses the border and fill below from the current theme.
        val isDark = MaterialTheme.colors.isLight.not()

        // 定义“极浅/低调”的配色
        // 亮色: 浅灰边框 + 淡灰背景 | 暗色: 深灰边框 + 极深灰背景
        val borderColor = if (isDark) {
            Color(0xFF444444)
        } else {
            Color(0xFFE0E0E0)
        }

        val bgColor = if (isDark) {
            // 暗夜模式：背景设为极深灰，略浅于黑色，避免完全纯黑造成的“洞”感
            Color(0xFF1E1E1E)
        } else {
            // 白天模式：非常浅的灰色，不抢眼
            Color(0xFFF9FAFB)
        }

        // Same 76dp size and 10dp corners as the thumbnails, so the placeholder lines up in the
        // row.
        Box(
            modifier = Modifier
                .size(76.dp) // 统一尺寸 76dp
                .border(
                    BorderStroke(1.5.dp, borderColor),
                    RoundedCornerShape(10.dp)
                )
                .clip(RoundedCornerShape(10.dp))
                .background(bgColor)
                .clickable { onClick() },
            contentAlignment = Alignment.Center
        ) {
            // Shows the icon above the used-slot count, for example 2/5.
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 图标
                Icon(
                    imageVector = Icons.Default.Add,
                    contentDescription = "Add",
                    modifier = Modifier.size(26.dp),
                    tint = MaterialTheme.colors.primary
                )

                Spacer(modifier = Modifier.height(2.dp))

                // 文字
                Text(
                    text = "${mLocalSelect.size}/${maxPic}",
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f),
                    fontSize = 11.sp,

                    )
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the first composition already sees the extras.
        initIntent()
        setContent {
            AGThemeCompose {
                // System back goes through canBack, so unsent text or uploaded files trigger the
                // confirmation instead of closing at once.
                BackHandler {
                    canBack {
                        finish()
                    }
                }
                AGBackString(
                    title = title,
                    rowContent = {
                        IconButton(
                            onClick = {
                                canBack {
                                    // Opening the contact page also goes through canBack, which
                                    // may delete uploaded files before navigating away.
                                    AGSettingPageUtils.openContact(this@AGFeedBackActivity)
                                }
                            }
                        ) {
                            ContactIconContent()
                        }
                    },
                    interceptBack = true,
                    onBack = {
                        canBack {
                            // The toolbar back arrow follows the same confirmation path as system
                            // back.
                            finish()
                        }
                    },
                    columnContent = {
                        FeedBackScreenContent()
                    }
                )
            }
        }
    }

    /**
     * Each string extra falls back to a resource when missing or empty; the content extra prefills
     * the text field without a length check, so a longer prefill is only caught by the enable rule
     * and submit.
     */
    private fun initIntent() {
        val feedBack = resources.getString(R.string.feed_back)

        title = intent.getStringExtra("title").takeUnless { it.isNullOrEmpty() } ?: feedBack

        desc = intent.getStringExtra("desc").takeUnless { it.isNullOrEmpty() }
            ?: resources.getString(R.string.video_image_not_necessary)

        category = intent.getStringExtra("category").takeUnless { it.isNullOrEmpty() }
            ?: resources.getString(R.string.feedback_category_default)

        contentHint = intent.getStringExtra("contentHint").takeUnless { it.isNullOrEmpty() }
            ?: resources.getString(R.string.input_problem)

        // Example: no title extra leaves title equal to feedBack, so isFeedBack is true; any other
        // title hides the guide card.
        isFeedBack = title == feedBack
        isRequireImage = intent.getBooleanExtra("isRequireImage", false)
        contentState.value = intent.getStringExtra("content") ?: ""
    }

    // region UI Events

    private var isRequireImage = false


    /**
     * Decides whether leaving needs confirmation from the trimmed text and the uploaded files.
     * With nothing typed and nothing uploaded, onSuccess runs at once; otherwise the exit dialog
     * appears and, on confirm, clearAllPicAndFinish deletes the uploads before onSuccess. Picks
     * that have not finished uploading do not count.
     */
    private fun canBack(onSuccess: () -> Unit) {
        val text = contentState.value.trim()

        if (text.isEmpty() && mNetSelects.isEmpty()) {
            onSuccess()
        } else if (text.isEmpty() && mNetSelects.isNotEmpty()) {
            // Only this branch tells the dialog there are images; the text-and-files branch passes
            // justImg = false.
            AGDialogUtils.showConfirmExit(
                context = this,
                isFeedBack,
                justImg = true,
            ) {
                clearAllPicAndFinish(onSuccess)
            }
        } else if (text.isNotEmpty() && mNetSelects.isEmpty()) {
            AGDialogUtils.showConfirmExit(
                context = this,
                isFeedBack,
                justImg = false
            ) {
                clearAllPicAndFinish(onSuccess)
            }
        } else {
            AGDialogUtils.showConfirmExit(
                context = this,
                isFeedBack,
                justImg = false
            ) {
                clearAllPicAndFinish(onSuccess)
            }
        }
    }

    /**
     * Deletes every uploaded file remotely and calls doSomething once every deletion has answered;
     * with no uploads it continues at once.
     */
    private fun clearAllPicAndFinish(doSomething: () -> Unit) {
        if (mNetSelects.isEmpty()) {
            doSomething()
            return
        }

        val qiniuKeys = mNetSelects.map { it.qiniuKey }
        // Countdown shared by all callbacks; each success or failure decrements it, and whichever
        // callback reaches zero closes the loading and continues. Example: 3 keys need 3 answers
        // before doSomething runs.
        var deleteCount = qiniuKeys.size

        showLoading(R.string.delete_files)
        qiniuKeys.forEach { key ->
            fileViewModel.deleteFile(key, {
                deleteCount--
                if (deleteCount <= 0) {
                    dismissLoading()
                    // Lists are cleared once the final answer arrives, whether it is a success
                    // or a failure.
                    mNetSelects.clear()
                    mLocalSelect.clear()
                    mNetSources.clear()
                    doSomething()
                }

            }, {
                deleteCount--
                if (deleteCount <= 0) {
                    dismissLoading()
                    mNetSelects.clear()
                    mLocalSelect.clear()
                    mNetSources.clear()
                    doSomething()
                }
            })
        }
    }

    /**
     * Removes the attachment at index in mLocalSelect, together with its uploaded file if any.
     */
    private fun deleteImage(index: Int) {
        // A pick with an entry in mNetSelects was uploaded, so it is deleted remotely first and
        // removed locally only when deletion succeeds; on failure both lists stay as they are and
        // the error is shown.
        val entity = mLocalSelect.getOrNull(index) ?: return
        val feedbackFile = mNetSelects.firstOrNull { mNetSources[it] === entity }
        if (feedbackFile != null) {

            showLoading(R.string.delete_files)
            fileViewModel.deleteFile(
                feedbackFile.qiniuKey,
                {
                    dismissLoading()

                    // Entries are removed by identity because the lists can change while the
                    // delete request is running.
                    mNetSelects.remove(feedbackFile)
                    mNetSources.remove(feedbackFile)
                    mLocalSelect.remove(entity)
                },
                {
                    dismissLoading()

                    Toaster.show(it)
                }
            )
            return
        }

        // 兼容未上传成功或者没有网络图片
        if (index in mLocalSelect.indices) {
            // A pick without a finished upload has no remote file, so only the local entry is
            // dropped.
            mLocalSelect.removeAt(index)
        }
    }

    private fun previewMedia(entity: ScanEntity) {
        if (entity.isVideo) {
            // Videos open in the video previewer with the same uri passed for both arguments;
            // anything else opens as an image.
            AGPageUtils.previewVideo(this, entity.uri, entity.uri)
            return
        }
        AGPageUtils.previewImage(this, entity.uri)
    }

    // endregion

    // region Pick Image / Video

    private fun selectMedia(isVideo: Boolean) {
        // Slots are checked before launching either picker, so a full list never opens one.
        val remaining = maxPic - mLocalSelect.size
        if (remaining <= 0) {
            Toaster.show(
                getString(
                    R.string.ag_gallery_max_count_reached,
                    maxPic
                )
            )
            return
        }

        // 首先尝试使用兼容的照片选择器
        try {
            // The requested media type follows isVideo: true asks for VideoOnly, false for
            // ImageOnly.
            val mediaType = if (isVideo) {
                AGMediaType.VideoOnly
            } else {
                AGMediaType.ImageOnly
            }

            val request = AGPhotoPicker.createRequest(mediaType)
            // A successful launch returns here, so the system picker is used only when creating or
            // launching the request throws.
            photoPickerLauncher.launch(request)
            return
        } catch (e: Exception) {
            LL.e(TAG, "Launch photo picker failed: ${e.message}, fallback to system picker")
        }

        // 如果照片选择器失败，使用系统文件选择器作为兜底方案
        try {
            // Fallback GET_CONTENT request filtered by MIME type, allowing multiple selection only
            // when more than one slot is left and asking only for openable content.
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                type = if (isVideo) "video/*" else "image/*"
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, remaining > 1)
                addCategory(Intent.CATEGORY_OPENABLE)
            }
            systemPickerLauncher.launch(intent)
        } catch (e: Exception) {
            LL.e(TAG, "Launch system picker failed: ${e.message}")
            // If both pickers fail to launch, the user sees the generic upload failure message.
            Toaster.show(R.string.uc_upload_fail)
        }
    }

    /**
     * position is one-based. A position within the uploaded count asks to confirm deletion of
     * position - 1; otherwise the bottom sheet offers picture or video selection. Example: from
     * the placeholder with 2 picks and 2 uploads, position is 3 and 2 >= 3 is false, so the sheet
     * opens.
     */
    private fun addPic(position: Int) {
        // 逻辑：如果当前已上传的网络图片数量 >= 点击的索引，说明这是一个“替换/删除”操作
        if (mNetSelects.size >= position) {
            // 弹窗确认删除
            AGDialogUtils.showConfirmDelete(this@AGFeedBackActivity) {
                deleteImage(position - 1)
            }
        } else {
            // 否则是“添加”操作，弹出底部选择菜单
            AGBottomDialogUtils.showSelectPicOrVideo(
                activity = this@AGFeedBackActivity,
                onImageClick = {
                    selectMedia(false)
                },
                onVideoClick = {
                    selectMedia(true)
                }
            )
        }
    }

    // region Validate before submit
    override val actionBarAndStatusBar: ActionBarAndStatusBar = ActionBarAndStatusBar.NoActionBar

    /**
     * Validates in order: length, emptiness, required images, unfinished uploads; the first
     * failing check shows a toast and stops.
     */
    private fun submit() {
        val content = contentState.value.trim()

        // Length is checked on the trimmed text, so surrounding whitespace does not count against
        // the limit.
        if (content.length > 1000) {
            Toaster.show(R.string.feed_word_more_1000)
            return
        }

        // 1. 校验内容是否为空
        if (content.isEmpty()) {
            Toaster.show(getString(R.string.feed_text_not_allow_empty))
            return
        }

        // 2. 校验图片是否必传
        if (isRequireImage && mNetSelects.isEmpty()) {
            Toaster.show(getString(R.string.feed_image_not_allow_empty))
            return
        }

        // 3. 校验文件是否上传完成
        // 逻辑：已上传成功的网络文件数量 < 本地选中待上传的数量，说明有文件还在传输中或失败
        if (mNetSelects.size < mLocalSelect.size) {
            // Example: 3 picked and 2 uploaded means one is still running or has failed, so
            // submission waits.
            Toaster.show(getString(R.string.uploading))
            return
        }

        // 4. 收集设备与应用信息
        val packageName = this.packageName
        val appName = AppUtils.getAppName(this)
        val deviceBrand = PhoneUtil.getMobileModel(this)
        val systemVersion = PhoneUtil.getSystemVersion()

        // 单独处理版本号获取，防止因包名异常导致 Crash
        var version = ""
        try {
            // A null versionName becomes an empty string, and a missing package also leaves the
            // empty string, so submission still proceeds.
            version = packageManager.getPackageInfo(packageName, 0).versionName?.trim() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // Device id sent with the report alongside brand and system version.
        val uuid = DeviceUtils.getUniqueDeviceId(this@AGFeedBackActivity)

        // 5. 提交反馈
        showLoading()
        // Sends a copy of mNetSelects, so later changes to the list do not alter what was
        // submitted; contact is sent empty and osType is fixed to Android.
        viewModel.feedBack(
            packageName = packageName,
            content = content,
            contact = "",
            appName = appName,
            model = deviceBrand,
            appVersion = version,
            osType = "Android",
            osVersion = systemVersion,
            deviceUniqueId = uuid ?: "",
            category = category,
            files = ArrayList(mNetSelects),
            onSuccess = {
                dismissLoading()
                MessageDialog.show(
                    /* title = */ getString(R.string.feedback_success),
                    /* message = */ getString(R.string.feedback_success_desc),
                    /* okButtonText = */ getString(android.R.string.ok)
                )
                    .setOkButton { _: MessageDialog, _: View? ->
                        setResult(RESULT_OK)
                        // On OK the result is set to RESULT_OK and the page closes without
                        // canBack, so uploaded files are kept. The dialog is not cancelable, so OK
                        // is the only way out.
                        this@AGFeedBackActivity.finish()
                        false
                    }
                    .setCancelable(false)
            },
            onFailed = { errorMsg ->
                dismissLoading()
                Toaster.show(errorMsg)
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes the cache copies collected by uploadFileToNas; any error is swallowed so
        // destruction continues.
        mTempUploadFiles.forEach {
            try {
                if (it.exists()) it.delete()
            } catch (_: Throwable) {
            }
        }
        mTempUploadFiles.clear()
    }

    /**
     * Builds the upload key from an extension taken after the last '.' of the file name,
     * e.g. /cache/x.jpg gives jpg; a path with no dot gives the literal unknow.
     * NasUtils.getFileName receives the image/feedback prefix, that extension and true.
     */
    private fun getFileKeyPath(file: File): String {
        val ext = file.name.let { path ->
            if (path.contains(".")) {
                path.split(".").last()
            } else {
                "unknow"
            }
        }

        val featurePath: String = NasUtils.getFileName(
            "image/feedback",
            ext,
            true
        )

        return featurePath
    }

    /**
     * Uploads one picked entity and, on success, records it in mNetSelects together with its video
     * flag.
     */
    private fun uploadFileToNas(entities: ScanEntity) {

        // 1. 本地文件获取与前置校验
        val currentFileRaw = GalleryUtils.getFileFromScanEntity(
            this@AGFeedBackActivity,
            entities
        )

        // When the entity cannot be resolved to a file, the loading started by uploadToMyNas is
        // closed and nothing is added to mNetSelects, so the submit button stays disabled until
        // that pick is deleted.
        if (currentFileRaw == null) {
            dismissLoading()
            Toaster.show(R.string.uc_upload_fail)
            return
        }

        // 2. 路径类型判定
        val path = currentFileRaw.absolutePath
        // Files under cacheDir are tracked for deletion in onDestroy; files elsewhere are left
        // untouched.
        if (path.contains(this.cacheDir.absolutePath)) {
            // 文件在缓存目录，标记为临时文件，页面销毁时清理
            mTempUploadFiles.add(currentFileRaw)
        }

        // 3. 生成存储路径
        val key: String = getFileKeyPath(currentFileRaw)
        // 4. 执行上传
        showLoading(R.string.uploading)
        // Passes the activity twice as the two leading arguments; the callbacks drive the shared
        // loading dialog, with progress replacing its text, e.g. uploading:40%.
        fileViewModel.uploadFileByBig(
            this@AGFeedBackActivity,
            this@AGFeedBackActivity,
            currentFileRaw,
            key,
            onSuccess = { url ->
                dismissLoading()
                val file = FeedbackFilesType(
                    entities.isVideo,
                    url
                )
                mNetSources[file] = entities
                mNetSelects.add(file)
            },
            onFailed = {
                dismissLoading()
                LL.e(TAG, "onFailed: $it")
                Toaster.show(
                    getString(R.string.uc_upload_fail) +
                            ":" + it
                )
            },
            onMyProgress = {
                showLoading(
                    getString(R.string.uploading)
                            + ":" + it + "%"
                )
            }
        )

    }

    /**
     * @param uris 选中的媒体文件
     */
    private fun uploadToMyNas(uris: List<ScanEntity>) {
        // 添加到本地列表，根据 uri 去重
        val added = ArrayList<ScanEntity>()
        uris.forEach { newUri ->
            if (mLocalSelect.none { it.uri == newUri.uri }) {
                // An entity whose uri is already in mLocalSelect is not added again.
                mLocalSelect.add(newUri)
                added.add(newUri)
            }
        }
        if (added.isEmpty()) return
        // One loading dialog covers the batch; each upload's callbacks then update or dismiss this
        // same dialog.
        showLoading()
        // Every newly added entity is uploaded as its own request.
        added.forEach { scanEntity ->
            uploadFileToNas(scanEntity)
        }
    }

    // endregion

}
