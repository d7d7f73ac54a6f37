/*
 * Joins spoken-audio files into one MP3 by byte concatenation and writes silent MP3 files.
 * concatAudioFiles drops missing or empty inputs and copies a lone file unchanged. Otherwise it
 * writes each file through appendMp3FramesOnly, and on any exception rewrites the output as a
 * plain byte copy. Nothing is decoded or re-encoded.
 */
package com.norbelia.total.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object AudioConcatUtils {

    private const val TAG = "AG_TTS_DIALOGUE"

    /**
     * 跳过 ID3 标签，将原始 MP3 二进制帧流直接写入输出流
     */
    @Throws(IOException::class)
    private fun appendMp3FramesOnly(file: File, fos: FileOutputStream) {
        val data = file.readBytes()
        if (data.isEmpty()) return

        // 1. 跳过头部 ID3v2 标签
        var offset = 0
        if (data.size >= 10 && data[0] == 'I'.code.toByte() && data[1] == 'D'.code.toByte() && data[2] == '3'.code.toByte()) {
            // The ID3v2 size is syncsafe, 7 bits per byte: bytes 6 to 9 of 0,0,2,1 give (2 shl 7)
            // or 1 = 257, so the frame search starts at 10 + 257 = 267.
            val size = ((data[6].toInt() and 0x7F) shl 21) or
                    ((data[7].toInt() and 0x7F) shl 14) or
                    ((data[8].toInt() and 0x7F) shl 7) or
                    (data[9].toInt() and 0x7F)
            offset = 10 + size
        }

        // 2. 动态同步捕捉 MPEG 音频帧头单元
        var foundMp3Frame = false
        // Scans for an MPEG frame sync, 0xFF followed by a byte with its top three bits set;
        // stopping at size - 1 keeps offset + 1 in bounds.
        while (offset < data.size - 1) {
            if ((data[offset].toInt() and 0xFF) == 0xFF && (data[offset + 1].toInt() and 0xE0) == 0xE0) {
                foundMp3Frame = true
                break
            }
            offset++
        }

        // 3. 将原始二进制帧流直接推送到流中
        if (foundMp3Frame && offset < data.size) {
            fos.write(data, offset, data.size - offset)
        } else {
            // When no sync is found, including when the ID3 size points past the end, the whole
            // file is written with its tag bytes.
            fos.write(data)
        }
    }

    /**
     * 将多个语音文件拼接成一个新文件 (.mp3) - 原始纯字节流极简拼接
     */
    fun concatAudioFiles(files: List<File>, outputFile: File): Boolean {
        LL.e(TAG, "[Concat] Input files count: ${files.size}")
        if (files.isEmpty()) return false

        val validFiles = files.filter { it.exists() && it.length() > 0 }
        LL.e(TAG, "[Concat] Valid non-empty files count: ${validFiles.size}")
        if (validFiles.isEmpty()) return false

        if (validFiles.size == 1) {
            LL.e(TAG, "[Concat] Single file copy to output: ${validFiles[0].absolutePath}")
            // A single input skips frame extraction, so its ID3 tag is kept.
            validFiles[0].copyTo(outputFile, overwrite = true)
            return true
        }

        // 尝试按 MP3 帧流拼接输出
        try {
            FileOutputStream(outputFile).use { fos ->
                validFiles.forEachIndexed { index, file ->
                    LL.e(TAG, "[Concat] Appending file ${index + 1}/${validFiles.size}: ${file.name}, size=${file.length()} bytes")
                    appendMp3FramesOnly(file, fos)
                }
            }
            LL.e(TAG, "[Concat] SUCCESS! Merged MP3 file: ${outputFile.absolutePath}, final size: ${outputFile.length()} bytes")
            return true
        } catch (e: Exception) {
            LL.e(TAG, "[Concat] Error during frame extraction: ${e.message}, falling back to raw byte copy")
        }

        // 兜底纯字节拼接
        try {
            // Reopening the stream truncates whatever the failed frame pass wrote, so the output
            // holds only raw copies.
            FileOutputStream(outputFile).use { fos ->
                for (file in validFiles) {
                    file.inputStream().use { fis ->
                        fis.copyTo(fos)
                    }
                }
            }
            LL.e(TAG, "[Concat] Fallback raw byte copy SUCCESS! Final size: ${outputFile.length()} bytes")
            return true
        } catch (e: Exception) {
            LL.e(TAG, "[Concat] Fallback copy also failed: ${e.message}")
            return false
        }
    }

    /**
     * 创建一段静音 MP3 文件
     */
    fun createSilentAudioFile(outputFile: File, durationSeconds: Float): File? {
        if (durationSeconds <= 0f) return null
        // 制造一段原始 MP3 静音帧序列 (128kbps / 44.1kHz MP3 帧头 + 静音数据)
        val mp3SilentHeader = byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0x64.toByte())
        try {
            outputFile.outputStream().use { fos ->
                val framesCount = (durationSeconds * 38.5f).toInt().coerceAtLeast(1)
                val frameBody = ByteArray(417)
                mp3SilentHeader.copyInto(frameBody, 0, 0, 4)
                for (i in 0 until framesCount) {
                    fos.write(frameBody)
                }
            }
            return outputFile
        } catch (e: Exception) {
            // Any write failure returns null instead of the file; a non-positive duration returns
            // null before the file is opened.
            return null
        }
    }
}
