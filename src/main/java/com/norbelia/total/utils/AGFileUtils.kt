/*
 * Groups file-system helpers built on the paths from TargetElevenFile: cache subfolders for logs,
 * crashes and OkHttp, a files folder under Android/data/<package>, and data, image and video
 * folders beneath it. Cleanup goes through the recursive deleteDir and the age-based
 * deleteOleFile. Sizing goes through the recursive getFolderSize, whose totals formatBytes turns
 * into text. Getters that return a File create the folder on first use, while the String getters
 * only build the path.
 */
package com.norbelia.total.utils

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import com.norbelia.total.plat.plat11.TargetElevenFile
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileFilter
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

object AGFileUtils {
    //7天
    private const val INVALID_TIME = (24 * 60 * 60 * 1000 * 7).toLong()
    private const val TAG = "AGFileUtils"
    private fun isOldFile(file: File): Boolean {
        val invalidTime = System.currentTimeMillis() - INVALID_TIME
        // A file exactly seven days old counts as old.
        return file.lastModified() <= invalidTime
    }

    private fun deleteOleFile(fileDir: File) {
        // Only the folder's direct entries are checked, and a null listing ends the call. A
        // subfolder goes only if File.delete succeeds on it, which fails while the subfolder is
        // not empty.
        val files = fileDir.listFiles(FileFilter { file ->
            return@FileFilter isOldFile(file)
        }) ?: return
        for (file in files) {
            LL.d(TAG, "delete old file path=" + file.absolutePath)
            LL.d(TAG, "delete old file state=" + file.delete())
        }
    }

    private fun getCustomSelfDir(context: Context): String {
        // Builds <filesPath>/Android/data/<package name>. The fixed segments mean the result is
        // never empty.
        return (TargetElevenFile.getFilesPath(context) + File.separator
                + "Android" + File.separator + "data"
                + File.separator + context.packageName)
    }

    @Throws(IOException::class)
    fun readLocalFile2Text(
        context: Context,
        fileName: String,
        charset: String = "UTF-8"
    ): String? {
        val fileInputStream = context.assets.open(fileName)
        return readTextFile(fileInputStream, charset)

    }

    /**
     * return file content text stream
     *
     * @param fileInputStream 文件流
     * @param charset 解码
     * @return
     * @throws IOException
     */
    @Throws(IOException::class)
    fun readTextFile(fileInputStream: InputStream, charset: String = "UTF-8"): String? {
        val inputStreamReader = InputStreamReader(fileInputStream, charset)
        val reader = BufferedReader(inputStreamReader)
        val sb = StringBuilder()
        val buffer = CharArray(8 * 1024)
        var len: Int
        while (reader.read(buffer).also { len = it } != -1) {
            sb.append(buffer, 0, len)
        }
        inputStreamReader.close()
        reader.close()
        return sb.toString()
    }

    fun clearAllCache(context: Context) {
        // deleteDir removes the cache folders themselves as well as their contents.
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    fun clearOkhttpCache(context: Context) {
        deleteDir(File(getOkhttpDir(context)))
    }

    /**
     * Null is ignored and an IOException on close is only printed, so callers in finally blocks
     * never get a new exception from here.
     */
    fun close(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    @Throws(IOException::class)
    fun copyUriFile(context: Context, srcFileUri: Uri?, targetFile: File) {
        var inputStream: InputStream? = null
        var out: FileOutputStream? = null
        try {
            // srcFileUri must not be null, because the !! throws before anything is opened.
            inputStream = context.contentResolver.openInputStream(srcFileUri!!)
            // FileOutputStream truncates an existing target, and a copy that fails midway leaves
            // the partial file in place.
            out = FileOutputStream(targetFile)
            val buffer = ByteArray(128 * 1024)
            var len: Int
            while (inputStream!!.read(buffer).also { len = it } != -1) {
                out.write(buffer, 0, len)
            }
            out.flush()
        } finally {
            close(inputStream)
            close(out)
        }
    }

    /**
     * Deletes the children depth-first and then the folder or file itself. It stops at the first
     * child that cannot be deleted and returns false, which leaves the remaining entries in place.
     * A null dir must not be passed, because the final !! throws.
     */
    fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            if (children != null) {
                for (i in children.indices) {
                    val success = deleteDir(File(dir, children[i]))
                    if (!success) {
                        return false
                    }
                }
            }
        }
        return dir!!.delete()
    }

    /**
     * Removes entries older than seven days from the log and crash folders under the cache path.
     */
    fun deleteOldLogFile(context: Application) {
        var logDir = getLogDir(context)
        if (logDir.isNotEmpty()) {
            deleteOleFile(File(logDir))
        }
        logDir = getCrashDir(context)
        if (logDir.isNotEmpty()) {
            deleteOleFile(File(logDir))
        }
    }

    /**
     * Divides by 1024 at each step and stops at the first unit below 1024. For example, 1536 gives
     * 1.5 KB and prints "1.50 KB", while 500 prints "500 B". String.format uses the default
     * locale, so the decimal separator can be a comma.
     */
    fun formatBytes(size: Long): String {
        val kiloByte = size / 1024.0
        if (kiloByte < 1) {
            return "$size B"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return String.format("%.2f KB", kiloByte)
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return String.format("%.2f MB", megaByte)
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            return String.format("%.2f GB", gigaByte)
        }
        return String.format("%.2f TB", teraBytes)
    }

    fun formatFileSize(fileSize: Long): String {
        return formatBytes(fileSize)
    }

    fun getCacheDir(context: Context): String {
        return TargetElevenFile.getCachePath(context)
    }

    fun getCrashDir(context: Context): String {
        return getCacheDir(context) + File.separator + CRASH_DIR
    }

    private const val CRASH_DIR = "crash"
    fun getDataDir(context: Context): File {
        val path = getFileDir(context) + File.separator + DATA_DIR
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    private const val DATA_DIR = "data"

    /**
     * 如果有了应用商店下载的APP有指定的目录请写自定义目录
     */
    fun getFileDir(context: Context): String? {
        // When the files path is non-empty, returns <filesPath>/Android/data/<package>/files,
        // creating it if needed. Otherwise it returns that null or empty path unchanged.
        val filesPath = TargetElevenFile.getFilesPath(context)
        if (!filesPath.isNullOrEmpty()) {
            val customSelfDir: String = getCustomSelfDir(context)
            if (customSelfDir.isNotEmpty()) {
                val file = File(customSelfDir + File.separator + "files")
                if (!file.exists()) {
                    file.mkdirs()
                }
                return file.absolutePath
            }
            return null
        }
        return filesPath
    }

    /**
     * Sums the lengths of all files below the folder, and folder entries themselves add nothing. A
     * null file or an unreadable folder throws inside the try, which prints the error and returns
     * the sum so far, so a null externalCacheDir counts as 0.
     */
    fun getFolderSize(file: File?): Long {
        var size: Long = 0
        try {
            val fileList = file!!.listFiles()
            for (i in fileList!!.indices) {
                if (fileList[i].isDirectory) {
                    size += getFolderSize(fileList[i])
                } else {
                    size += fileList[i].length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    fun getImageDir(context: Context): String {
        return getFileDir(context) + File.separator + IMAGE
    }

    fun getLogDir(context: Context): String {
        return getCacheDir(context) + File.separator + LOG_DIR
    }

    fun getOkhttpDir(context: Context): String {
        return getCacheDir(context) + File.separator + OKHTTP
    }

    /**
     * 返回 [总容量, 可用容量]，单位为字节
     */
    fun getStorageSpace(context: Context): LongArray {
        val status = Environment.getExternalStorageState()
        // When external storage is not mounted, or when StatFs fails on the path, the result is
        // [0, 0].
        if (status != Environment.MEDIA_MOUNTED) {
            return longArrayOf(0, 0)
        }
        val path = TargetElevenFile.getFilesPath(context)
        var statFs: StatFs? = null
        try {
            statFs = StatFs(path)
        } catch (ignored: Exception) {
        }
        if (statFs != null) {
            // The counts are widened to Long before multiplying, because 1,000,000 blocks of 4096
            // bytes is 4,096,000,000, which is beyond the Int range.
            val availableBlocks = statFs.availableBlocks.toLong()
            val blockSize = statFs.blockSize.toLong()
            val totalBlocks = statFs.blockCount.toLong()
            val totalSpace = totalBlocks * blockSize//总容量
            val availableSpace = availableBlocks * blockSize//可用容量
            return longArrayOf(totalSpace, availableSpace)
        }
        return longArrayOf(0, 0)
    }

    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }
        return formatBytes(cacheSize)
    }

    fun getVideoDir(context: Context, uid: String): File {
        // The path is <files dir>/CCVideo/<uid>, created with all parents if it is missing.
        var path = (getFileDir(context) + File.separator + CCVIDEO_DIR
                + File.separator + uid)
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    private const val LOG_DIR = "log"
    private const val CCVIDEO_DIR = "CCVideo"
    private const val SHORT_VIDEO_DIR = "ShortVideo"
    private const val OKHTTP = "okhttp"
    private const val IMAGE = "image"
    @Throws(IOException::class)
    fun copyUriFile(context: Context, srcFileUri: String, targetFile: File) {
        // Parses the string and delegates to the Uri overload, so the same closing and overwrite
        // rules apply.
        val uri = Uri.parse(srcFileUri)
        copyUriFile(context, uri, targetFile)
    }
}
