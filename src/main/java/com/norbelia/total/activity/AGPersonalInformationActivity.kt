/*
 * Lets the user pick an image, copies it into the cache directory, crops it to a square with
 * UCrop, then uploads the cropped file and hands the resulting key to the user view model as the
 * new avatar. Control runs from pickAvatar through one of two picker launchers to startCrop, then
 * cropLauncher, then uploadCropAvatar and its upload callbacks. The copied source image is held in
 * pendingSourceCacheFile until the crop returns, another crop starts, a crop step fails or the
 * activity is destroyed, and it is deleted at each of those points. User info is reloaded on every
 * resume, including the return from the cropper.
 */
package com.norbelia.total.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.norbelia.total.R
import com.norbelia.total.activity.ui.screen.PersonalInformationScreen
import com.norbelia.total.image.picker.AGPhotoPicker
import com.norbelia.total.image.utils.GalleryUtils
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.NasUtils
import com.norbelia.total.viewmodel.AGFileViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import com.hjq.toast.Toaster
import com.yalantis.ucrop.UCrop
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint(AGBaseComponentActivity::class)
class AGPersonalInformationActivity : Hilt_AGPersonalInformationActivity() {

    val viewModel: AGUserViewModel by viewModels()
    val fileViewModel: AGFileViewModel by viewModels()

    private val TAG = "AGPersonalInformationAc"

    /**
     * Cached copy of the picked image that UCrop reads from; only one is tracked, so each new crop
     * deletes the previous copy first.
     */
    private var pendingSourceCacheFile: File? = null

    private val cropLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            cleanupPendingSourceCache()

            val data = result.data
            if (result.resultCode == Activity.RESULT_OK && data != null) {
                val resultUri = UCrop.getOutput(data)
                // RESULT_OK with no output uri still counts as a failure.
                if (resultUri != null) {
                    uploadCropAvatar(resultUri)
                } else {
                    Toaster.i(R.string.uc_upload_fail)
                }
            } else if (result.resultCode == UCrop.RESULT_ERROR && data != null) {
                val throwable = UCrop.getError(data)
                LL.e(TAG, "uCrop error: ${throwable?.message}")
                Toaster.i(R.string.uc_upload_fail)
            }
        }

    /**
     * Both picker callbacks ignore a null uri, which is what arrives when the user backs out
     * without choosing.
     */
    private val photoPickerLauncher =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            uri?.let { startCrop(it) }
        }

    private val getContentLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let { startCrop(it) }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AGThemeCompose {
                // pickAvatar is handed to the screen as its launch callback, so the avatar UI
                // opens the picker through this activity.
                PersonalInformationScreen(viewModel = viewModel, launchActivity = this::pickAvatar, activity = this)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the profile is also reloaded after coming back from the
        // cropper.
        viewModel.getUserInfo()
    }

    override fun onDestroy() {
        cleanupPendingSourceCache()
        super.onDestroy()
    }

    private fun cleanupPendingSourceCache() {
        // runCatching keeps a failed delete from skipping the reset of the field below.
        runCatching {
            pendingSourceCacheFile?.takeIf { it.exists() }?.delete()
        }
        pendingSourceCacheFile = null
    }

    fun pickAvatar() {
        runCatching {
            // Prefers the system photo picker limited to images, and otherwise uses GetContent
            // with an image MIME filter.
            if (AGPhotoPicker.isPhotoPickerAvailable(this)) {
                photoPickerLauncher.launch(
                    PickVisualMediaRequest(
                        ActivityResultContracts.PickVisualMedia.ImageOnly,
                    ),
                )
            } else {
                getContentLauncher.launch("image/*")
            }
        }.onFailure { throwable ->
            LL.e(TAG, "pickAvatar primary failed: ${throwable.message}")
            // If the first launch throws, GetContent is tried once more; if that also throws, the
            // user sees the failure toast.
            runCatching {
                getContentLauncher.launch("image/*")
            }.onFailure { fallbackThrowable ->
                LL.e(TAG, "pickAvatar fallback failed: ${fallbackThrowable.message}")
                Toaster.i(R.string.uc_upload_fail)
            }
        }
    }

    /**
     * 关键：不要直接用 content:// 传给 UCrop
     * 关键：UCrop 的 source 和 destination 必须是两个不同的 File
     */
    private fun startCrop(inputUri: Uri) {
        // lifecycleScope ties the copy and launch to this activity's lifetime.
        lifecycleScope.launch {
            runCatching {
                cleanupPendingSourceCache()

                // Copies on the IO dispatcher into a file named by the current millis; if
                // openInputStream returns null, nothing is written and the size check below
                // rejects the copy.
                val tempSourceFile = withContext(Dispatchers.IO) {
                    val cacheFile = File(cacheDir, "avatar_source_${System.currentTimeMillis()}.jpg")

                    contentResolver.openInputStream(inputUri)?.use { inputStream ->
                        cacheFile.outputStream().use { outputStream ->
                            inputStream.copyTo(outputStream)
                        }
                    }

                    cacheFile
                }

                // If the activity closed during the copy, the copy is deleted and the cropper is
                // never started.
                if (isFinishing || isDestroyed) {
                    runCatching {
                        if (tempSourceFile.exists()) {
                            tempSourceFile.delete()
                        }
                    }
                    return@launch
                }

                // A missing or zero-byte copy is treated as a failed read of the picked image.
                if (!tempSourceFile.exists() || tempSourceFile.length() == 0L) {
                    LL.e(TAG, "copy inputUri to tempSourceFile failed")
                    Toaster.i(R.string.uc_upload_fail)
                    return@launch
                }

                // Recorded only after the checks, so cropLauncher, onDestroy or a later crop will
                // delete it.
                pendingSourceCacheFile = tempSourceFile

                // The destination is a second cache file with a different prefix, so UCrop never
                // writes over its own source.
                val destinationUri = Uri.fromFile(
                    File(cacheDir, "avatar_crop_${System.currentTimeMillis()}.jpg"),
                )

                // Output is JPEG at quality 90 with a circular dimmed overlay and no grid or
                // frame.
                val uCropOptions = UCrop.Options().apply {
                    setCompressionQuality(90)
                    setCircleDimmedLayer(true)
                    setShowCropGrid(false)
                    setShowCropFrame(false)
                    setToolbarTitle(this@AGPersonalInformationActivity.getString(R.string.upload_avatar))
                }

                // Forces a 1:1 crop and caps the result at 800 by 800 pixels.
                val intent = UCrop.of(
                    Uri.fromFile(tempSourceFile),
                    destinationUri,
                )
                    .withAspectRatio(1f, 1f)
                    .withMaxResultSize(800, 800)
                    .withOptions(uCropOptions)
                    .getIntent(this@AGPersonalInformationActivity)
                    .apply {
                        // Lets the cropper activity read the file uri it is given.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }

                cropLauncher.launch(intent)
            }.onFailure { throwable ->
                cleanupPendingSourceCache()
                LL.e(TAG, "startCrop failed: ${throwable.message}")
                Toaster.i(R.string.uc_upload_fail)
            }
        }
    }

    private fun uploadCropAvatar(cropUri: Uri) {
        val file =
            if (cropUri.scheme == "file") {
                cropUri.path?.let { File(it) }
            } else {
                GalleryUtils.getFileFromScanEntity(
                    this,
                    AGPhotoPicker.uriToScanEntity(this, cropUri),
                )
            }

        // A missing or empty crop result never reaches the upload and only shows the failure
        // toast.
        if (file != null && file.exists() && file.length() > 0) {
            val key = NasUtils.getFileName("image/avatar_user", "jpg", true)
            showLoading(R.string.uploading)

            // Local functions are passed below as references to the upload call.
            fun onUploadSuccess(namekey: String) {
                runCatching {
                    // Deletes the upload file only when it lies under cacheDir, so a file resolved
                    // elsewhere is kept.
                    if (file.absolutePath.contains(cacheDir.absolutePath) && file.exists()) {
                        file.delete()
                    }
                }

                // File cleanup always runs, but the loading dialog, avatar change and toast are
                // skipped once the activity is closing.
                if (!this.isFinishing && !this.isDestroyed) {
                    dismissLoading()
                    LL.e(TAG, "new key $namekey")
                    viewModel.changeAvatar(namekey)
                    Toaster.i(R.string.modify_success)
                }
            }

            fun onUploadFailure(msg: String) {
                runCatching {
                    if (file.absolutePath.contains(cacheDir.absolutePath) && file.exists()) {
                        file.delete()
                    }
                }

                if (!this.isFinishing && !this.isDestroyed) {
                    dismissLoading()
                    // The failure message is appended after a colon to the upload-failed text.
                    Toaster.k(this.getString(R.string.uc_upload_fail) + ":" + msg)
                }
            }

            fun onUploadProgress(progress: Int) {
                if (!this.isFinishing && !this.isDestroyed) {
                    // For a progress of 42 the loading text becomes the uploading string followed
                    // by ":42%".
                    showLoading(this.getString(R.string.uploading) + ":" + progress + "%")
                }
            }

            fileViewModel.uploadFileByBig(
                context = this,
                lifecycleOwner = this,
                localFile = file,
                remotePath = key,
                onSuccess = ::onUploadSuccess,
                onFailed = ::onUploadFailure,
                onMyProgress = ::onUploadProgress,
            )
        } else {
            Toaster.i(R.string.uc_upload_fail)
        }
    }
}
