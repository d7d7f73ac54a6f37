/*
 * Full-screen image preview opened by AGPageUtils.previewImage and preViewBigImg. The image comes
 * from the "image_uri" extra, which holds a file path, a content or file URI, or a web URL
 * (the intent's data is the fallback), and is shown fitted on black with a back arrow that closes
 * the screen.
 */
package com.norbelia.total.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.IconButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

class AGImagePreviewActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = intent.getStringExtra("image_uri") ?: intent.data?.toString()
        setContent {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
                AsyncImage(
                    model = image,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit
                )
                IconButton(
                    onClick = { finish() },
                    modifier = Modifier.align(Alignment.TopStart).statusBarsPadding().padding(4.dp)
                ) {
                    BackIconContent()
                }
            }
        }
    }
}
