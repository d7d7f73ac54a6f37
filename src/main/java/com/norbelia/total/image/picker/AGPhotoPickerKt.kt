/*
 * Registers photo picker launchers for ComponentActivity, Fragment and Compose, each in
 * multi-select and single-select forms. The multi-select versions use PickMultipleVisualMedia
 * capped at maxItems, and the Compat versions pass the returned URIs through
 * AGPhotoPicker.urisToScanEntities before calling back. Activity and Fragment launchers must be
 * registered before the host is created or started, as the Activity Result API requires, usually
 * in a property initializer. Every launcher is started with launch and a PickVisualMediaRequest,
 * for example one from AGPhotoPicker.createRequest. JvmName gives Java callers the class name
 * AGPhotoPickerKt.
 */
@file:JvmName("AGPhotoPickerKt")

package com.norbelia.total.image.picker

import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.fragment.app.Fragment
import com.norbelia.total.image.gallery.entity.ScanEntity

// ==================== Launcher Registry ====================

// ================= plain ComponentActivity =================
/**
 * 方式 A：注册多选 launcher（返回 URI 列表）
 * @param maxItems 最大选取张数，默认 9
 * @param onResult 多选结果回调
 */
fun ComponentActivity.registerForPhotoPicker(
    maxItems: Int = 9,
    onResult: (List<Uri>) -> Unit
): ActivityResultLauncher<PickVisualMediaRequest> {
    // PickMultipleVisualMedia requires maxItems greater than 1 and throws when it is built with 1
    // or less.
    val contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems)
    // A cancelled pick delivers an empty list, which is passed on unchanged.
    return registerForActivityResult(contract) { uris -> onResult(uris) }
}

/**
 * 方式 A2：注册多选 launcher（返回 [ScanEntity] 列表）
 * 回调内将返回的 URI 列表转换为 ScanEntity 对象后返回，
 * 可使用 [ScanEntity.lastModified]、[ScanEntity.fileName] 等元数据。
 * @param maxItems 最大选取张数，默认 9
 * @param onResult 多选结果回调
 */
fun ComponentActivity.registerForPhotoPickerCompat(
    maxItems: Int = 9,
    onResult: (List<@JvmSuppressWildcards ScanEntity>) -> Unit
): ActivityResultLauncher<PickVisualMediaRequest> {
    val contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems)
    // The conversion runs inside the result callback, so every URI is queried synchronously before
    // onResult is called.
    return registerForActivityResult(contract) { uris ->
        if (uris.isEmpty()) {
            // Returning early means a cancelled pick never queries the ContentResolver.
            onResult(emptyList())
            return@registerForActivityResult
        }
        // Here this is the activity, which serves as the Context for the queries; the entities are
        // indexed 1 to n in selection order.
        onResult(AGPhotoPicker.urisToScanEntities(this, uris))
    }
}

/**
 * 方式 B：注册单选 launcher（返回单个 URI）
 * @param onResult 单选结果回调，未选取时为 null
 */
fun ComponentActivity.registerForSinglePhotoPicker(
    onResult: (Uri?) -> Unit
): ActivityResultLauncher<PickVisualMediaRequest> {
    // PickVisualMedia yields null when the user cancels.
    return registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onResult(uri)
    }
}

// ==================== Compose ====================

/**
 * 方式 C：Compose 中使用 Launcher（多选）
 *
 * 无需手动调用 ActivityResultRegistry，直接管理生命周期。
 * @param maxItems 最大选取张数，默认 9
 * @param onResult 结果回调
 */
@Composable
fun rememberPhotoPickerLauncher(
    maxItems: Int = 9,
    onResult: (List<Uri>) -> Unit
): ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>> {
    // A new contract object is built on each recomposition, but rememberLauncherForActivityResult
    // keeps one registration and uses the latest contract and callback.
    val contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems)
    return rememberLauncherForActivityResult(contract) { uris -> onResult(uris) }
}

/**
 * Compose 单选 Launcher
 * @param onResult 结果回调，未选取时为 null
 */
@Composable
fun rememberSinglePhotoPickerLauncher(
    onResult: (Uri?) -> Unit
): ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?> {
    // Registration happens inside an effect, so launch from an event such as a click and not
    // directly during composition.
    return rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onResult(uri)
    }
}

// ==================== Fragment Extension Functions ====================

/**
 * 在 Fragment 中注册多选 Launcher
 *
 * 使用示例：
 * ```
 * class MyFragment : Fragment() {
 *     private val photoPickerLauncher = registerForPhotoPicker(9) { uris ->
 *         // 处理选中图片
 *     }
 *
 *     fun pickImages() {
 *         photoPickerLauncher.launch(
 *             PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
 *         )
 *     }
 * }
 * ```
 *
 * @param maxItems 最大选取张数，默认 9
 * @param onResult 多选结果回调
 * @return ActivityResultLauncher（调用 launch(PickVisualMediaRequest) 发起选择）
 */
fun Fragment.registerForPhotoPicker(
    maxItems: Int = 9,
    onResult: (List<Uri>) -> Unit
): ActivityResultLauncher<PickVisualMediaRequest> {
    // Contract, cap and cancel behaviour match the ComponentActivity version; the call has to run
    // before the fragment is created.
    val contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems)
    return registerForActivityResult(contract) { uris ->
        onResult(uris)
    }
}

/**
 * 在 Fragment 中注册多选 Launcher（返回 [ScanEntity] 列表）
 *
 * 将 URI 转换为 ScanEntity 后返回；Fragment 未附着到 Context 时不回调。
 *
 * @param maxItems 最大选取张数，默认 9
 * @param onResult 多选结果回调，参数为转换后的 ScanEntity 列表
 */
fun Fragment.registerForPhotoPickerCompat(
    maxItems: Int = 9,
    onResult: (List<@JvmSuppressWildcards ScanEntity>) -> Unit
): ActivityResultLauncher<PickVisualMediaRequest> {
    val contract = ActivityResultContracts.PickMultipleVisualMedia(maxItems)
    return registerForActivityResult(contract) { uris ->
        val context = context ?: return@registerForActivityResult
        if (uris.isEmpty()) {
            onResult(emptyList())
            return@registerForActivityResult
        }
        // The queries use the host context captured above, so they run through the attached
        // activity's ContentResolver.
        onResult(AGPhotoPicker.urisToScanEntities(context, uris))
    }
}

/**
 * 在 Fragment 中注册单选 Launcher
 *
 * 多选版本参见 [registerForPhotoPicker]，本函数适用于单张图片选取场景。
 *
 * 使用示例：
 * ```
 * class MyFragment : Fragment() {
 *     private val singlePickerLauncher = registerForSinglePhotoPicker { uri ->
 *         // 处理选中图片
 *     }
 *
 *     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
 *         singlePickerLauncher.launch(
 *             PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
 *         )
 *     }
 * }
 * ```
 *
 * @param onResult 单选结果回调，未选取时为 null
 * @return ActivityResultLauncher（调用 launch(PickVisualMediaRequest) 发起选择）
 */
fun Fragment.registerForSinglePhotoPicker(
    onResult: (Uri?) -> Unit
): ActivityResultLauncher<PickVisualMediaRequest> {
    // The single URI, or null on cancel, is passed on as it is.
    return registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onResult(uri)
    }
}
