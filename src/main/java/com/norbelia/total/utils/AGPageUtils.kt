/*
 * Opens the library's screens and system viewers through explicit Intents, passing data as Intent
 * extras and, where a Uri exists, as the Intent data. Some entries are gated: the withdraw,
 * withdraw-history and invite screens return silently when UmUtils.isYYB() is true, the debug
 * screen needs AGBase.mDebug, and VIP needs AnGuo.isShowVip(). The bitmap previews first write a
 * PNG into the cache directory and pass that file's absolute path on. The overloads of
 * previewVideo and previewImage accept a Uri, a string, a file path or a File, and convert each
 * into the extras the player or preview activity reads.
 */
package com.norbelia.total.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri

import com.norbelia.total.AGBase
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.AGAboutComposeActivity
import com.norbelia.total.activity.AGDebugActivity
import com.norbelia.total.activity.AGFeedbackListActivity
import com.norbelia.total.activity.AGImagePreviewActivity
import com.norbelia.total.activity.AGInviteActivity
import com.norbelia.total.activity.AGThemeComposeActivity
import com.norbelia.total.activity.ShowTextActivity
import com.norbelia.total.activity.VipOpenActivity
import com.norbelia.total.activity.integral.ExchangeVipActivity
import com.norbelia.total.activity.integral.IntegralActivity
import com.norbelia.total.activity.integral.WithDrawActivity
import com.norbelia.total.activity.integral.WithdrawHistoryActivity
import com.norbelia.total.activity.ui.activity.AGVideoPlayerActivity
import com.hjq.toast.Toaster

import java.io.File
import java.io.FileOutputStream

object AGPageUtils {

    private const val TAG = "AGPageUtils"
    
    /**
     * This is public so the receiving VIP activity can read the scope extra under the same key
     * that openVip writes.
     */
    const val EXTRA_VIP_SCOPE = "vip_scope"

    fun about(context: Context) {
        val intent = Intent(context, AGAboutComposeActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * The file name carries a timestamp from AGTimeUtils, and any file already at that name is
     * deleted before writing. The preview activity receives the absolute file path under
     * "image_uri", not a content Uri.
     */
    fun preViewBigImg(context: Context, bitmap: Bitmap) {
        val file = File(
            context.cacheDir,
            "shared_image_${AGTimeUtils.getCurrentTimeByFile()}.png"
        )
        if (file.exists()) {
            file.delete()
        }
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            val imageUri = file.absolutePath
            val intent = Intent(context, AGImagePreviewActivity::class.java)
            intent.putExtra("image_uri", imageUri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }
    }

    /**
     * Writes the bitmap the same way as preViewBigImg, but hands the path to IntentUtils.openImage
     * instead of the in-app preview screen.
     */
    fun preViewBigImgBySystem(context: Context, bitmap: Bitmap) {
        val file = File(
            context.cacheDir,
            "shared_image_${AGTimeUtils.getCurrentTimeByFile()}.png"
        )
        if (file.exists()) {
            file.delete()
        }
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            IntentUtils.openImage(context, file.absolutePath)
        }
    }




    fun enterIntegralActivity(context: Context) {
        val intent = Intent(context, IntegralActivity::class.java)
        context.startActivity(intent)
    }


    fun goHome(context: Context) {
        IntentUtils.onKeyHome(context)
    }

    @JvmOverloads
    fun openRealName(context: Context, mandatory: Boolean = false) {
        AGRealNameManager.openRealName(context, mandatory)
    }

    @JvmOverloads
    fun previewVideo(context: Context, uri: Uri, coverUri: Uri? = null) {
        val intent = Intent(context, AGVideoPlayerActivity::class.java)
        intent.setData(uri)
        intent.putExtra("uri", uri.toString())
        coverUri?.let {
            intent.putExtra("cover_uri", it)
            intent.putExtra("cover", it.toString())
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    @JvmOverloads
    fun previewVideo(context: Context, uriStr: String, coverUrl: String? = null) {
        val intent = Intent(context, AGVideoPlayerActivity::class.java)
        intent.putExtra("uri", uriStr)
        coverUrl?.let {
            intent.putExtra("cover", it)
        }
        try {
            intent.setData(Uri.parse(uriStr))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: Exception) {

        }
        context.startActivity(intent)
    }

    @JvmOverloads
    fun previewVideoFilePath(context: Context, filePath: String, coverPath: String? = null) {
        val intent = Intent(context, AGVideoPlayerActivity::class.java)
        intent.putExtra("path", filePath)
        coverPath?.let {
            intent.putExtra("cover", coverPath)
        }
        val file  = File(filePath)
        if (file.exists()) {
            intent.setData(Uri.fromFile(file))
        }
        context.startActivity(intent)
    }

    @JvmOverloads
    fun previewVideo(context: Context, file: File, coverFile: File? = null) {
        // A missing file stops here with a toast. An existing one is turned into file Uris and
        // delegated to the Uri overload, with the cover included only if it is non-null.
        if (!file.exists()) {
            Toaster.i(R.string.file_path_not_exist)
            return
        }
        val uri = Uri.fromFile(file)
        previewVideo(context, uri, coverFile?.let { Uri.fromFile(it) })
    }

    fun previewImage(context: Context, uri: Uri) {
        val intent = Intent(context, AGImagePreviewActivity::class.java)
        intent.setData(uri)
        intent.putExtra("image_uri", uri.toString())
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    /**
     * Only content and file schemes become Intent data with a read grant. An http URL, for
     * example, reaches the preview only through the "image_uri" extra.
     */
    fun previewImage(context: Context, url: String) {
        val intent = Intent(context, AGImagePreviewActivity::class.java)
        intent.putExtra("image_uri", url)
        try {
            val uri = Uri.parse(url)
            if (uri.scheme == "content" || uri.scheme == "file") {
                intent.setData(uri)
                 intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        } catch (e: Exception) {

        }
        context.startActivity(intent)
    }

    fun enterWithDrawHistory(context: Context) {
        // These screens are skipped without feedback when UmUtils.isYYB() is true, and
        // openWithDraw and openInvite apply the same gate.
        val isYYB = UmUtils.isYYB()
        if (isYYB) {
            return
        }
        val intent = Intent(context, WithdrawHistoryActivity::class.java)
        context.startActivity(intent)
    }

    fun enterDebugActivity(context: Context) {
        val mDebug = AGBase.mDebug
        if (!mDebug) {
            return
        }
        val intent = Intent(context, AGDebugActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * The title goes under "sub_text" and the body under "text". showInsertId defaults to false.
     */
    fun showText(
        activity: Context,
        title: String,
        content: String,
        showInsertId: Boolean = false
    ) {
        val intent = Intent(activity, ShowTextActivity::class.java)
        intent.putExtra("text", content)
        intent.putExtra("sub_text", title)
        intent.putExtra("show_insert_id", showInsertId)
        activity.startActivity(intent)
    }


    fun openExchangeVip(context: Context) {
        val intent = Intent(context, ExchangeVipActivity::class.java)
        context.startActivity(intent)
    }

    @JvmOverloads
    fun openVip(context: Context, scope: String = "app") {
        if (!AnGuo.isShowVip()) {
            LL.d("AnGuo.isShowVip() is false, VIP entrance is intercepted")
            return
        }
        val intent = Intent(context, VipOpenActivity::class.java)
        intent.putExtra(EXTRA_VIP_SCOPE, scope)
        context.startActivity(intent)
    }

    fun openWithDraw(context: Context) {
        val isYYB = UmUtils.isYYB()
        if (isYYB) {
            return
        }
        val intent = Intent(context, WithDrawActivity::class.java)
        context.startActivity(intent)
    }

    fun openAI(content: Context) {
        AGSettingPageUtils.openAI(content)
    }

    fun openTheme(context: Context) {
        val intent = Intent(context, AGThemeComposeActivity::class.java)
        context.startActivity(intent)
    }

    fun openInvite(context: Context) {
        val isYYB = UmUtils.isYYB()
        if (isYYB) {
            return
        }
        val intent = Intent(context, AGInviteActivity::class.java)
        context.startActivity(intent)
    }

    /**
     * 流量监控
     * @param context Context
     */
    fun openNetworkMonitor(context: Context) {
        // The monitor activity is addressed by class name inside this package. If it is not
        // present, startActivity throws and the exception is ignored, so the call does nothing.
        try {
            val intent = Intent()
            intent.setComponent(
                ComponentName(
                    context.packageName,
                    "github.leavesczy.monitor.internal.ui.MonitorActivity"
                )
            )
            context.startActivity(intent)
        } catch (_: Exception) {

        }
    }


    fun feedBackList(context: Context) {
        val intent = Intent(context, AGFeedbackListActivity::class.java)
        context.startActivity(intent)
    }

}
