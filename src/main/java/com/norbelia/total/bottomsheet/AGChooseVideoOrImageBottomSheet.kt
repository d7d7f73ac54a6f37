/*
 * Shows a Compose bottom sheet where the user picks an image or a video, or cancels. The content
 * property draws the layout and passes the constructor callbacks to two shared choice buttons.
 * Each choice runs its callback and then dismisses the sheet, so callers never close it
 * themselves. Cancel only dismisses and calls neither callback.
 */
package com.norbelia.total.bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.bottomsheet.base.AGComposeBottomSheetDialog

class AGChooseVideoOrImageBottomSheet(
    val onVideoClick: () -> Unit,
    val onImageClick: () -> Unit
) : AGComposeBottomSheetDialog() {

    /**
     * Overrides the base dialog's body; the lambda forwards this instance's constructor callbacks
     * into the layout.
     */
    override val content: @Composable () -> Unit
        get() = {

            ChooseVideoOrImageUI(
                onVideoClick = onVideoClick,
                onImageClick = onImageClick
            )

        }

    /**
     * Draws one full-width, 56 dp tall choice button; the caller's action is invoked before the
     * sheet is dismissed.
     */
    @Composable
    fun AGSelectButton(
        onClick: () -> Unit,
        label: String,
        backgroundColor: Color,
        textColor: Color
    ) {
        // The button color is transparent so the modifier's rounded 12 dp background shows as the
        // fill; the border uses the same color, so no separate edge shows.
        Button(
            onClick = {
                onClick()
                dismiss()
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .background(
                    color = backgroundColor,
                    shape = RoundedCornerShape(12.dp)
                )
                .border(1.dp, backgroundColor, RoundedCornerShape(12.dp)),
            colors = ButtonDefaults.buttonColors(backgroundColor = Color.Transparent),
            contentPadding = PaddingValues(12.dp)
        ) {
            Text(
                text = label,
                color = textColor,
                style = MaterialTheme.typography.subtitle1.copy(fontWeight = FontWeight.Bold)
            )
        }
    }

    /**
     * Image is listed above video even though the parameters arrive video first; the call order
     * here sets what the user sees.
     */
    @Composable
    fun ChooseVideoOrImageUI(
        onVideoClick: () -> Unit,
        onImageClick: () -> Unit
    ) {
        // The outer 24 dp padding plus the column's 16 dp puts 40 dp between the sheet edge and
        // the buttons.
        Box(
            contentAlignment = Alignment.TopStart,
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colors.background)
                .padding(24.dp)
        ) {

            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start
            ) {

                // Primary colors mark the image choice and secondary colors mark video, each
                // paired with its on-color so the text stays readable.
                AGSelectButton(
                    onClick = onImageClick,
                    label = stringResource(R.string.choose_image),
                    backgroundColor = MaterialTheme.colors.primary,
                    textColor = MaterialTheme.colors.onPrimary
                )

                AGSelectButton(
                    onClick = onVideoClick,
                    label = stringResource(R.string.choose_video),
                    backgroundColor = MaterialTheme.colors.secondary,
                    textColor = MaterialTheme.colors.onSecondary
                )

                // The 24 dp top padding adds to the column's 16 dp spacing, which leaves 40 dp
                // above cancel.
                Button(
                    onClick = { dismiss() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 24.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = Color.LightGray),
                    content = {
                        Text(text = stringResource(android.R.string.cancel))
                    },
                )
            }

        }

    }

}

/*
 * Defines the bold cancel caption for the video-or-image chooser sheet, usable only inside a row.
 */

@Composable
private fun RowScope.cancelButtonLabel() {
    // Copies the theme's body1 style and overrides only the weight, so size and colour keep
    // following MaterialTheme.
    Text(
        text = stringResource(R.string.cancel),
        style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
    )
}
