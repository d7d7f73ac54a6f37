/*
 * Maps each picker media choice to the matching Activity Result API visual media type;
 * AGPhotoPicker.createRequest uses this to build its request.
 */
package com.norbelia.total.image.picker

import androidx.activity.result.contract.ActivityResultContracts

// ==================== Media Type ====================

/**
 * 照片选择器支持的媒体类型
 */
enum class AGMediaType {
    /** 仅图片 */
    ImageOnly,

    /** 仅视频 */
    VideoOnly,

    /** 图片和视频 */
    ImageAndVideo;

    /**
     * 转换为 Activity Result API 的 [ActivityResultContracts.PickVisualMedia.VisualMediaType]
     */
    fun toVisualMediaType(): ActivityResultContracts.PickVisualMedia.VisualMediaType =
        when (this) {
            // There is no else branch, so a new constant won't compile until it is mapped here.
            ImageOnly -> ActivityResultContracts.PickVisualMedia.ImageOnly
            VideoOnly -> ActivityResultContracts.PickVisualMedia.VideoOnly
            ImageAndVideo -> ActivityResultContracts.PickVisualMedia.ImageAndVideo
        }
}
