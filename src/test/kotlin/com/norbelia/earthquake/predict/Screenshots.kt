package com.norbelia.earthquake.predict

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Saves target/screenshots/<name>.png of the activity's window (Robolectric NATIVE graphics). */
fun saveScreenshot(activity: Activity, name: String): File {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))   // let pending layout/draw traversals run (idle() never ends under an infinite animation)
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    var result = -1
    // PixelCopy is shadowed by Robolectric: it renders the window with the (native) hardware renderer
    PixelCopy.request(activity.window, bitmap, { result = it }, Handler(Looper.getMainLooper()))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    if (result != PixelCopy.SUCCESS) view.draw(Canvas(bitmap))   // fallback: software draw
    val out = File("target/screenshots/$name.png").apply { parentFile.mkdirs() }
    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("screenshot $out (${bitmap.width}x${bitmap.height}, pixelCopy=${result == PixelCopy.SUCCESS})")
    return out
}
