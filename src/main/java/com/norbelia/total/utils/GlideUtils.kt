/*
 * Loads images into an ImageView through Glide and always crops them to a circle. The setImage
 * pair builds one RequestOptions and uses the flag to turn disk and memory caching on or off
 * together, then loads with a cross-fade; the second overload also sets a fixed decode size. The
 * loadCirPic pair skips cached results by giving each request a time-based signature.
 */
package com.norbelia.total.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey

@SuppressLint("CheckResult")
object GlideUtils {

    /**
     * The model can be anything Glide accepts, such as a URL, file or resource id. True keeps
     * results on disk and in memory; false bypasses both caches, so every call decodes the image
     * again.
     */
    fun setImage(context: Context, o: Any?, imageView: ImageView, isDisCach: Boolean) {
        val options = RequestOptions().apply {
            circleCrop()
        }

        if (isDisCach) {
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
            options.skipMemoryCache(false)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
            options.skipMemoryCache(true)
        }

        Glide.with(context).load(o)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options).into(imageView)
    }

    /**
     *  加载圆角图片
     */
    fun setImage(context: Context, o: Any?, imageView: ImageView, isDisCach: Boolean, width: Int, height: Int) {
        val options = RequestOptions().apply {
            circleCrop()
            // Decodes to width by height pixels, rather than taking the size from the ImageView.
            override(width, height)
        }

        // Chaining works here because these RequestOptions calls change the same options object
        // that the load later applies.
        if (isDisCach) {
            options.diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
        } else {
            options.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
        }

        Glide
                .with(context)
                .load(o)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options).into(imageView)
    }


    fun loadCirPic(activity: Activity, url: String?, imageView: ImageView) {
        // The signature is part of the cache key, and it changes every millisecond, so earlier
        // cached results never match and each call loads the image afresh.
        Glide.with(activity)
                .load(url)
                .apply(RequestOptions.bitmapTransform(CircleCrop())
                        .signature(ObjectKey(System.currentTimeMillis())))
                .into(imageView)

    }

    /**
     * Does the same as the String overload; a String argument picks that overload, and any other
     * model comes here.
     */
    fun loadCirPic(activity: Activity, url: Any?, imageView: ImageView) {
        Glide.with(activity)
                .load(url)
                .apply(RequestOptions.bitmapTransform(CircleCrop())
                        .signature(ObjectKey(System.currentTimeMillis())))
                .into(imageView)

    }

}
