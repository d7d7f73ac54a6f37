/*
 * Holds the state behind a text-to-speech screen and drives synthesis, playback and editing of a
 * multi-role dialogue. `init` seeds the dialogue, fetches the user's points and loads the voice
 * list, falling back to a local list when that load fails. Single-text reading sends one request
 * and plays the returned URL. Full-dialogue synthesis fetches every non-blank line on the IO
 * dispatcher, joins the per-line files into one local file and records its path for playback.
 * Editing methods replace list elements with copies, and lines that share a role name are kept on
 * one voice. Two `AudioPlayer` instances report their play state back into Compose state: one for
 * results and one for voice previews.
 */
package com.norbelia.total.viewmodel

import android.app.Application

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.tts.AGDialogueItemBean
import com.norbelia.total.bean.tts.AGRoleProfileBean
import com.norbelia.total.bean.tts.AGTTSSynthesizeRequest
import com.norbelia.total.bean.tts.AGTimbreBaseBean
import com.norbelia.total.bean.tts.AGTimbreBean
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGTTSPointsUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AudioConcatUtils
import com.norbelia.total.utils.AudioPlayer
import com.norbelia.total.utils.LL
import com.hjq.toast.Toaster

import java.io.File
import java.io.FileOutputStream
import java.net.URL

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AGTTSViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Log tag shared by every log call here; it is internal, so code outside the class in this
     * module can log under the same tag.
     */
    internal val TAG = "AG_TTS_PLAY"

    /**
     * Written only by `mainAudioPlayer`'s callback, so it tracks the result player and never the
     * preview player.
     */
    val isSpeaking = mutableStateOf(false)

    // ==================== 积分查询 ====================
    val userIntegral = mutableStateOf<Long?>(null)

    // ==================== 单句合成状态 ====================
    val text = mutableStateOf(TextFieldValue(""))
    /**
     * Speed and volume apply only to single-text reading, where they are copied into the request;
     * dialogue lines carry their own speed and volume.
     */
    val speed = mutableFloatStateOf(0f)
    val speakVolume = mutableFloatStateOf(5f)
    /**
     * Supplies the voice id for single-text reading and the default voice for newly added lines;
     * it stays null until a voice list or the fallback list has been loaded.
     */
    val currentTimbre = mutableStateOf<AGTimbreBaseBean?>(null)
    val timbreListData = mutableStateOf<AGTimbreBean?>(null)

    // ==================== 多角色对白状态 ====================
    val isDialogueMode = mutableStateOf(false)
    /**
     * A Compose snapshot list. Edits replace elements with `copy` instead of mutating them, so the
     * list records each change and observers see it.
     */
    val dialogueList = mutableStateListOf<AGDialogueItemBean>()
    val activeDialogueIndex = mutableStateOf(0)

    // ==================== 当前播放状态管理 ====================
    val currentAudioFilePath = mutableStateOf("")
    /**
     * Both synthesis flows write the same value here and into `currentAudioFilePath`: a remote URL
     * for single text, or a local absolute path for a merged dialogue.
     */
    val currentAudioUrl = mutableStateOf("")

    // 主音频播放器 (负责组合生成的最终音频和单条语音的播放)
    private val mainAudioPlayer = AudioPlayer { isPlaying ->
        isSpeaking.value = isPlaying
        LL.e(TAG, "[MainPlayer State] isSpeaking=$isPlaying")
    }

    // 预览音频播放器 (专门用于角色库里的音色试听预览)
    val previewingTimbreUrl = mutableStateOf<String?>(null)
    val isPreviewPlaying = mutableStateOf(false)
    private val previewAudioPlayer = AudioPlayer { isPlaying ->
        isPreviewPlaying.value = isPlaying
        // Clearing the URL on stop ensures a finished or stopped preview no longer marks its voice
        // as playing.
        if (!isPlaying) {
            previewingTimbreUrl.value = null
        }
        LL.e(TAG, "[PreviewPlayer State] isPreviewPlaying=$isPlaying")
    }

    /**
     * 初始化：获取默认音色列表、初始化多角色对白、以及从服务器拉取积分
     */
    fun init() {
        // 1. 初始化默认多角色对白 (如果列表为空)
        initDialogueList()

        // 2. 初始化获取用户积分
        fetchUserIntegral()

        // 3. 从数据库/服务器加载音色列表 (type=2)
        loadTimbreListFromDbOrApi()
    }

    /**
     * 从服务器/数据库加载音色列表，失败时降级到本地 fallback
     */
    private fun loadTimbreListFromDbOrApi() {
        viewModelScope.launch {
            try {
                LL.e(TAG, "开始从数据库/服务器加载音色列表 (type=2)...")
                // The request runs on the IO dispatcher, and the result is applied back on the
                // launching dispatcher, where state writes happen.
                val response = withContext(Dispatchers.IO) {
                    loadTimbreListResponse()
                }
                val dbData = response.data
                // A null payload and an empty list are treated the same way: both fall back to the
                // local voices.
                if (dbData != null && dbData.data.isNotEmpty()) {
                    timbreListData.value = dbData
                    val first = dbData.data.firstOrNull()
                    // `apply` changes the first element in place, so the entry inside
                    // `timbreListData` also gets `timbreName` copied from `name`.
                    currentTimbre.value = first?.apply {
                        // 同步 timbreName 为 name
                        this.timbreName = this.name
                    }
                    LL.e(TAG, "成功从数据库/服务器加载音色列表！共 ${dbData.data.size} 个音色，默认选中: ${first?.name}")
                } else {
                    LL.w(TAG, "服务器/数据库返回为空，使用默认音色兜底")
                    loadFallbackTimbres()
                }
            } catch (e: Exception) {
                LL.e(TAG, "从数据库/服务器加载音色列表失败: ${e.message}，使用兜底列表")
                // Any exception thrown by the request or by parsing also ends in the local list,
                // so `currentTimbre` is set on every path.
                loadFallbackTimbres()
            }
        }
    }

    /**
     * 默认音色兜底数据
     */
    private fun loadFallbackTimbres() {
        // Ids 1 and 3 here are built with the same arguments as the narrator and hero voices that
        // `initDialogueList` seeds.
        val fallbackTimbres = listOf(
            AGTimbreBaseBean(1, 101055L, str(R.string.ag_tts_voice_narrator_male), str(R.string.ag_tts_scene_broadcast), str(R.string.ag_tts_gender_male)),
            AGTimbreBaseBean(2, 101001L, str(R.string.ag_tts_voice_lively_female), str(R.string.ag_tts_scene_role), str(R.string.ag_tts_gender_female)),
            AGTimbreBaseBean(3, 101002L, str(R.string.ag_tts_voice_smart_male), str(R.string.ag_tts_scene_business), str(R.string.ag_tts_gender_male)),
            AGTimbreBaseBean(4, 101003L, str(R.string.ag_tts_voice_ai), str(R.string.ag_tts_scene_tech), str(R.string.ag_tts_gender_general)),
            AGTimbreBaseBean(5, 101004L, str(R.string.ag_tts_voice_warm_elder), str(R.string.ag_tts_scene_elder), str(R.string.ag_tts_gender_male))
        )
        timbreListData.value = AGTimbreBean(data = fallbackTimbres)
        currentTimbre.value = fallbackTimbres.first()
    }

    /**
     * 拉取用户在服务器上的实时积分
     */
    fun fetchUserIntegral() {
        // When the user is logged out, the points are cleared instead of being requested.
        if (!AGV2UserUtils.isLogin()) {
            userIntegral.value = null
            return
        }

        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    fetchUserIntegralRank()
                }
                val integralData = response.data
                // If `data` is null, `!!` throws. The catch below only logs it, so `userIntegral`
                // keeps whatever it held before.
                userIntegral.value = integralData!!.total_fraction
            } catch (e: Exception) {
                LL.w(TAG, "从服务器拉取用户积分异常: ${e.message}")
            }
        }
    }

    /**
     * 初始化对白播放列表
     */
    fun initDialogueList() {
        // Seeding happens only on an empty list, so calling `init` again keeps the user's edits.
        if (dialogueList.isEmpty()) {
            dialogueList.add(
                AGDialogueItemBean(
                    roleName = str(R.string.ag_tts_role_narrator),
                    timbre = AGTimbreBaseBean(
                        1,
                        101055L,
                        str(R.string.ag_tts_voice_narrator_male),
                        str(R.string.ag_tts_scene_broadcast),
                        str(R.string.ag_tts_gender_male)
                    ),
                    text = TextFieldValue(str(R.string.ag_tts_dialogue_init_line1))
                )
            )
            dialogueList.add(
                AGDialogueItemBean(
                    roleName = str(R.string.ag_tts_role_hero),
                    timbre = AGTimbreBaseBean(
                        3,
                        101002L,
                        str(R.string.ag_tts_voice_smart_male),
                        str(R.string.ag_tts_scene_business),
                        str(R.string.ag_tts_gender_male)
                    ),
                    text = TextFieldValue(str(R.string.ag_tts_dialogue_init_line2))
                )
            )
        }
    }

    // ==================== 角色库管理逻辑 ====================

    /**
     * 添加一个新角色至当前对白语音序列
     */
    fun addLineWithRole(roleProfile: AGRoleProfileBean) {
        // A role with no timbre takes the currently selected voice, which can itself be null
        // before loading finishes.
        val newItem = AGDialogueItemBean(
            roleName = roleProfile.roleName,
            timbre = roleProfile.timbre ?: currentTimbre.value,
            text = TextFieldValue("")
        )
        dialogueList.add(newItem)
    }

    /**
     * 更新对白语音中的某一行的角色名称
     */
    fun updateLineRoleName(index: Int, newName: String) {
        // A blank name is ignored. Every line with the old role name is renamed, so for roles A,
        // B, A, renaming index 2 to " C " gives C, B, C.
        if (index in dialogueList.indices && newName.isNotBlank()) {
            val oldRoleName = dialogueList[index].roleName
            val trimmedName = newName.trim()
            for (i in dialogueList.indices) {
                if (dialogueList[i].roleName == oldRoleName) {
                    dialogueList[i] = dialogueList[i].copy(roleName = trimmedName)
                }
            }
        }
    }

    /**
     * 更新对白语音中的某一行的角色名称和音色
     */
    fun updateLineRole(index: Int, roleProfile: AGRoleProfileBean) {
        if (index in dialogueList.indices) {
            val oldItem = dialogueList[index]
            // The timbre is null only when both the profile and the old line lack one; in that
            // case propagation is skipped.
            val newTimbre = roleProfile.timbre ?: oldItem.timbre
            dialogueList[index] = oldItem.copy(
                roleName = roleProfile.roleName,
                timbre = newTimbre
            )
            // 如果该角色名被引用（即存在多行同名），全局同步更新这些行的音色
            if (newTimbre != null) {
                // The timbre spreads to every line with the new role name, including lines that
                // already had that name before this change.
                val targetRoleName = roleProfile.roleName
                for (i in dialogueList.indices) {
                    if (dialogueList[i].roleName == targetRoleName) {
                        dialogueList[i] = dialogueList[i].copy(timbre = newTimbre)
                    }
                }
            }
        }
    }

    /**
     * 复制指定索引的对白行
     */
    fun copyDialogueLine(index: Int) {
        if (index in dialogueList.indices) {
            val item = dialogueList[index]
            // The text is rebuilt from its plain string only, so the copy starts with default
            // cursor and selection state.
            val copiedItem = AGDialogueItemBean(
                roleName = item.roleName,
                timbre = item.timbre,
                text = TextFieldValue(item.text.text),
                speed = item.speed,
                volume = item.volume,
                pauseDuration = item.pauseDuration
            )
            // The copy goes directly after its source; copying index 1 in a three-line list puts
            // the copy at index 2 and shifts the old index 2 to 3.
            dialogueList.add(index + 1, copiedItem)
        }
    }

    /**
     * 按照常用的内置系统角色预设资源
     */
    fun getPresetRoles(): List<AGRoleProfileBean> {
        // A new list is built on each call, and its ids 101–106 do not overlap the fallback ids
        // 1–5.
        return listOf(
            AGRoleProfileBean(
                roleName = str(R.string.ag_tts_role_narrator_badge),
                timbre = AGTimbreBaseBean(
                    101,
                    101055L,
                    str(R.string.ag_tts_voice_narrator_male),
                    str(R.string.ag_tts_scene_broadcast),
                    str(R.string.ag_tts_gender_male)
                ),
                emoji = "🎙️"
            ),
            AGRoleProfileBean(
                roleName = str(R.string.ag_tts_role_hero_badge),
                timbre = AGTimbreBaseBean(
                    102,
                    101002L,
                    str(R.string.ag_tts_voice_smart_male),
                    str(R.string.ag_tts_scene_role),
                    str(R.string.ag_tts_gender_male)
                ),
                emoji = "👨"
            ),
            AGRoleProfileBean(
                roleName = str(R.string.ag_tts_role_heroine_badge),
                timbre = AGTimbreBaseBean(
                    103,
                    101001L,
                    str(R.string.ag_tts_voice_lively_female),
                    str(R.string.ag_tts_scene_role),
                    str(R.string.ag_tts_gender_female)
                ),
                emoji = "👩"
            ),
            AGRoleProfileBean(
                roleName = str(R.string.ag_tts_role_ai_badge),
                timbre = AGTimbreBaseBean(
                    104,
                    101003L,
                    str(R.string.ag_tts_voice_ai),
                    str(R.string.ag_tts_scene_tech),
                    str(R.string.ag_tts_gender_general)
                ),
                emoji = "🤖"
            ),
            AGRoleProfileBean(
                roleName = str(R.string.ag_tts_role_pet_badge),
                timbre = AGTimbreBaseBean(
                    105,
                    101004L,
                    str(R.string.ag_tts_voice_cute),
                    str(R.string.ag_tts_scene_anime),
                    str(R.string.ag_tts_gender_general)
                ),
                emoji = "🐱"
            ),
            AGRoleProfileBean(
                roleName = str(R.string.ag_tts_role_villain_badge),
                timbre = AGTimbreBaseBean(
                    106,
                    101005L,
                    str(R.string.ag_tts_voice_villain),
                    str(R.string.ag_tts_scene_drama),
                    str(R.string.ag_tts_gender_male)
                ),
                emoji = "👿"
            )
        )
    }

    /**
     * 获取当前所有不重复的普通角色（可作为声音重用）
     */
    fun getExistingRoles(): List<AGRoleProfileBean> {
        // `mutableMapOf` keeps insertion order, so roles come out in the order of their first
        // line; that first line's timbre wins for repeated names.
        val roles = mutableMapOf<String, AGRoleProfileBean>()
        dialogueList.forEach { item ->
            if (item.roleName.isNotBlank() && !roles.containsKey(item.roleName)) {
                roles[item.roleName] = AGRoleProfileBean(
                    roleName = item.roleName,
                    timbre = item.timbre,
                    emoji = "🎭"
                )
            }
        }
        return roles.values.toList()
    }

    // ==================== 核心功能 ====================

    /**
     * 逐句合成全部有效对白，并拼接为一个完整音频
     */
    fun synthesizeFullDialogue(baseActivity: AGBaseActivity) {
        // Blank lines are dropped before synthesis, so positions in `validItems` can differ from
        // positions in `dialogueList`.
        val validItems = dialogueList.filter { it.text.text.isNotBlank() }
        if (validItems.isEmpty()) {
            Toaster.i(R.string.ag_tts_please_fill_at_least_one_line)
            return
        }

        if (!AGV2UserUtils.isLogin()) {
            AGLoginMigrationHelper.login(baseActivity)
            return
        }

        // Loading is shown before the coroutine starts and dismissed right after the IO step, on
        // both the success and the failure path.
        baseActivity.showLoading()

        viewModelScope.launch {
            LL.e(TAG, "[synthesizeFullDialogue] 开始逐句合成全套剧本, 有效行数=${validItems.size}")
            Toaster.i(R.string.ag_tts_start_synthesizing_script)

            val audioFiles = mutableListOf<File>()
            // 任意一句合成失败时由合成过程置位
            val hasError = Ref.BooleanRef()

            withContext(Dispatchers.IO) {
                synthesizeDialogueLines(validItems, baseActivity, this@AGTTSViewModel, audioFiles, hasError)
            }

            baseActivity.dismissLoading()

            // 请求完毕后重新获取积分
            fetchUserIntegral()

            // One failed line abandons the whole script, and any files already fetched are
            // deleted.
            if (hasError.element || audioFiles.isEmpty()) {
                Toaster.i(R.string.ag_tts_script_part_failed)
                // 清理已下载的文件
                audioFiles.forEach { it.delete() }
                return@launch
            }

            // 开始合并所有临时音频文件
            val mergedFile = File(
                baseActivity.getExternalFilesDir(null) ?: baseActivity.filesDir,
                "dialogue_merged_${System.currentTimeMillis()}.mp3"
            )
            val concatSuccess = AudioConcatUtils.concatAudioFiles(audioFiles, mergedFile)

            // 清理各句子的临时文件
            audioFiles.forEach { it.delete() }

            // The result is accepted only as an existing, non-empty file, so a reported success
            // that produced nothing still shows the stitching-failed message.
            if (concatSuccess && mergedFile.exists() && mergedFile.length() > 0) {
                currentAudioFilePath.value = mergedFile.absolutePath
                currentAudioUrl.value = mergedFile.absolutePath
                Toaster.i(R.string.ag_tts_script_success)
            } else {
                Toaster.i(R.string.ag_tts_audio_stitching_failed)
            }
        }
    }

    /**
     * 合成对白中指定的单句
     */
    fun synthesizeSingleDialogueLine(baseActivity: AGBaseActivity, index: Int) {
        // An out-of-range index returns silently, before any loading indicator is shown.
        val item = dialogueList.getOrNull(index) ?: return
        if (item.text.text.isBlank()) {
            Toaster.i(R.string.ag_tts_please_input_line)
            return
        }

        if (!AGV2UserUtils.isLogin()) {
            AGLoginMigrationHelper.login(baseActivity)
            return
        }

        baseActivity.showLoading()

        viewModelScope.launch {
            synthesizeSingleDialogueLine(item, baseActivity, index)
        }
    }

    /**
     * 合成并播放一段文本
     */
    fun handleActionReadText(baseActivity: AGBaseActivity, textToRead: String) {
        LL.e(TAG, "===> [handleActionReadText] 被点击，文本长度: ${textToRead.length}")
        if (textToRead.isBlank()) {
            Toaster.i(R.string.ag_tts_please_input_content)
            return
        }

        if (!AGV2UserUtils.isLogin()) {
            LL.e(TAG, "用户未登录，调起登录弹窗")
            AGLoginMigrationHelper.login(baseActivity)
            return
        }

        // Any playback is stopped before the new request. `stopAudio` also stops a running
        // preview.
        if (isSpeaking.value) {
            stopAudio()
        }

        baseActivity.showLoading()

        viewModelScope.launch {
            try {
                // Without a selected voice, a fixed default id is used; `toInt` narrows the `Long`
                // id for the request.
                val timbreId = currentTimbre.value?.timbreId ?: 101055L

                LL.e(TAG, "===> 发起 HTTP 请求到 Go 中台 (/tts/synthesize): voiceType=$timbreId, text=${textToRead.take(30)}...")

                val request = AGTTSSynthesizeRequest(
                    voiceType = timbreId.toInt(),
                    text = textToRead,
                    speed = speed.floatValue,
                    volume = speakVolume.floatValue
                )

                // Eligibility depends only on the text length and is passed into the request
                // helper together with the request.
                val isVipFreeLimitEligible = AGTTSPointsUtils.isVipFreeEligible(textToRead.length)

                val response = withContext(Dispatchers.IO) {
                    handleActionReadTextResponse(this@AGTTSViewModel, isVipFreeLimitEligible, textToRead, request)
                }

                // Loading is dismissed on the success path here and in the catch block, so each
                // path dismisses it once.
                baseActivity.dismissLoading()
                LL.e(TAG, "<=== 收到 API 响应: code=${response.code}, msg=${response.message}, data=${response.data}")

                val resultData = response.data
                // Both 20000 and 0 count as success, but only when a payload is present.
                if ((response.code == 20000 || response.code == 0) && resultData != null) {
                    // 如果服务端在 synthesize 接口响应中返回了最新积分 remaining，立即刷新积分显示
                    resultData.remaining?.let { freshRemaining ->
                        userIntegral.value = freshRemaining.toLong()
                        LL.e(TAG, "从 TTS 响应中刷新最新积分: ${userIntegral.value}")
                    }

                    val audioUrl = resultData.audioUrl
                    if (!audioUrl.isNullOrEmpty()) {
                        LL.e(TAG, "语音合成成功，开始播放音频: $audioUrl")
                        currentAudioUrl.value = audioUrl
                        currentAudioFilePath.value = audioUrl
                        playAudio(audioUrl)
                        Toaster.i(R.string.ag_tts_synthesis_success)
                    } else {
                        Toaster.i(R.string.ag_tts_synthesis_failed_empty_url)
                    }
                } else {
                    // A blank server message is replaced by a generic error text before it is
                    // formatted into the toast.
                    val msg = response.message.ifBlank { str(R.string.ag_tts_server_error) }
                    Toaster.k(getApplication<Application>().getString(R.string.ag_tts_synthesis_failed_msg, msg))
                }
            } catch (e: Exception) {
                baseActivity.dismissLoading()
                LL.e(TAG, "===> 网络请求发生异常: ${e.message}")
                e.printStackTrace()
                Toaster.k(getApplication<Application>().getString(R.string.ag_tts_net_request_error, e.message ?: ""))
            }
        }
    }

    // ==================== 播放控制 ====================

    /**
     * 播放指定的 URL 或本地路径音频
     */
    fun playAudio(urlOrPath: String) {
        LL.e(TAG, "[playAudio] 准备播放: $urlOrPath")
        if (urlOrPath.isBlank()) {
            Toaster.i(R.string.ag_tts_audio_url_empty)
            return
        }

        // Only http and https prefixes go to `playUrl`. Anything else, such as a merged file's
        // absolute path, goes to `playFile`.
        if (urlOrPath.startsWith("http://") || urlOrPath.startsWith("https://")) {
            mainAudioPlayer.playUrl(urlOrPath)
        } else {
            mainAudioPlayer.playFile(urlOrPath)
        }
    }

    /**
     * 专门用于音色库中点击试听
     */
    fun playPreviewTimbre(timbre: AGTimbreBaseBean) {
        val url = timbre.previewUrl
        if (url.isNullOrEmpty()) {
            Toaster.i(R.string.ag_tts_no_preview_audio)
            return
        }
        LL.e(TAG, "[playPreviewTimbre] 准备试听音色: ${timbre.name}, url=$url")
        // The URL is set before playback starts, and the player's stop callback clears it again.
        previewingTimbreUrl.value = url
        previewAudioPlayer.playUrl(url)
    }

    /**
     * 停止全部播放音效
     */
    fun stopAudio() {
        LL.e(TAG, "[stopAudio] 停止所有音频播放")
        // Both players are released, so starting a new reading also ends a voice preview.
        mainAudioPlayer.stopAndRelease()
        previewAudioPlayer.stopAndRelease()
    }

    override fun onCleared() {
        super.onCleared()
        // Releasing both players when the ViewModel is destroyed stops audio from continuing after
        // the screen is gone.
        stopAudio()
    }

    fun updateDialogueText(index: Int, newText: TextFieldValue) {
        if (index in dialogueList.indices) {
            val old = dialogueList[index]
            // Only this line's text changes; role and timbre stay as they were.
            dialogueList[index] = old.copy(text = newText)
        }
    }

    fun updateDialogueTimbre(index: Int, timbre: AGTimbreBaseBean) {
        if (index in dialogueList.indices) {
            // A voice change applies to every line with the same role name, which keeps a role on
            // one voice across the script.
            val roleName = dialogueList[index].roleName
            for (i in dialogueList.indices) {
                if (dialogueList[i].roleName == roleName) {
                    dialogueList[i] = dialogueList[i].copy(timbre = timbre)
                }
            }
        }
    }

    fun updateDialoguePause(index: Int, pause: Float) {
        if (index in dialogueList.indices) {
            val old = dialogueList[index]
            // The pause is clamped to 0–10, so 12.5 becomes 10 and -1 becomes 0.
            dialogueList[index] = old.copy(pauseDuration = pause.coerceIn(0f, 10f))
        }
    }

    fun addDialogueLine() {
        // The default name uses the list size plus one; with two lines the argument is 3. After
        // removals this can repeat an existing name, and repeated names are then treated as one
        // role by the timbre and rename edits.
        val newItem = AGDialogueItemBean(
            roleName = getApplication<Application>().getString(R.string.ag_tts_default_role_prefix, dialogueList.size + 1),
            timbre = currentTimbre.value,
            text = TextFieldValue("")
        )
        dialogueList.add(newItem)
    }

    fun removeDialogueLine(index: Int) {
        // The last remaining line is never removed, so the dialogue always has at least one line.
        if (index in dialogueList.indices && dialogueList.size > 1) {
            dialogueList.removeAt(index)
        }
    }

    fun moveDialogueLineUp(index: Int) {
        // Index 0 is a no-op; otherwise the line swaps places with the one above it.
        if (index > 0 && index in dialogueList.indices) {
            val item = dialogueList.removeAt(index)
            dialogueList.add(index - 1, item)
        }
    }

    fun moveDialogueLineDown(index: Int) {
        // The last index and negative indices are no-ops; otherwise the line swaps places with the
        // one below it.
        if (index >= 0 && index < dialogueList.size - 1) {
            val item = dialogueList.removeAt(index)
            dialogueList.add(index + 1, item)
        }
    }

    /**
     * 获取资源文件中的字符串
     */
    internal fun str(resId: Int): String {
        // Uses the application context, so the strings resolve without any activity.
        return getApplication<Application>().getString(resId)
    }

    /**
     * 下载文件到指定路径
     */
    internal fun downloadFileTo(urlStr: String, destFile: File): Boolean {
        // Connect and read timeouts are 15 and 30 seconds. Any exception, including an HTTP error
        // thrown from `getInputStream`, returns false.
        return try {
            val url = URL(urlStr)
            val connection = url.openConnection()
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            val inputStream = connection.getInputStream()
            // `use` closes both the network stream and the file stream, even when the copy throws.
            inputStream.use { input ->
                FileOutputStream(destFile).use { fos ->
                    input.copyTo(fos)
                }
            }
            // It returns true only when the destination file exists and is non-empty after the
            // copy.
            destFile.exists() && destFile.length() > 0
        } catch (e: Exception) {
            false
        }
    }
}
