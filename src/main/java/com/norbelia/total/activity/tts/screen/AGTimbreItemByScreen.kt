/*
 * Renders one timbre row with a button that runs the caller's action, a type/scene/gender/language
 * summary, and dropdowns for the bean's emotions and sample rates. Each option list comes from
 * splitting a delimited string on the bean. Each selection is kept in local state and also written
 * onto the view model's current timbre.
 */
package com.norbelia.total.activity.tts.screen

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import com.norbelia.total.R
import com.norbelia.total.bean.tts.AGTimbreBaseBean
import com.norbelia.total.ui.SizeBox
import com.norbelia.total.ui.compose.AGSelect
import com.norbelia.total.viewmodel.AGTTSViewModel

@Composable
fun AGTimbreItemByScreen(
    model: AGTTSViewModel,
    bean: AGTimbreBaseBean,
    function: () -> Unit,
) {

    val context = LocalContext.current
    val defaultEmotion = context.getString(R.string.ag_tts_emotion_neutral)
    // Keyed on bean, so switching beans re-reads the current timbre's rate. It falls back to "16K"
    // when there is no timbre or no rate.
    val currentRate = remember(bean) { mutableStateOf(model.currentTimbre.value?.currentRate ?: "16K") }
    val currentEmotion = remember(bean, defaultEmotion) {
        mutableStateOf(model.currentTimbre.value?.currentEmotions ?: defaultEmotion)
    }
    val emotionList = remember(bean.emotions) {
        // Splits on 、 , or / and drops blank pieces, so "a,b//c" gives [a, b, c]. An empty string
        // gives no options, which hides the dropdown.
        bean.emotions.split(Regex("[、,/]"))
            .filter { it.isNotBlank() }
    }
    val rateList = remember(bean.rate) {
        bean.rate.split(Regex("[/、,]"))
            .filter { it.isNotBlank() }
    }

    Row(verticalAlignment = Alignment.CenterVertically) {
        Button(onClick = {
            function()
        }) {
            Text(bean.name, style = MaterialTheme.typography.labelLarge)
        }

        SizeBox(5)
        Text(text = "${bean.timbreType}/${bean.scene}/${bean.gender}/${bean.language}",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge)

        if (emotionList.isNotEmpty()) {
            SizeBox(5)
            AGSelect(annotationList = emotionList,
                select = if (emotionList.contains(currentEmotion.value)) {
                    currentEmotion.value
                } else emotionList[0]
            ) {
                currentEmotion.value = it
                // Mutates the existing timbre object in place. With no current timbre, the choice
                // lives only in local state.
                model.currentTimbre.value?.currentEmotions = it
            }
        }
        if (rateList.isNotEmpty()) {
            SizeBox(5)
            AGSelect(annotationList = rateList,
                select = if (rateList.contains(currentRate.value)) {
                    currentRate.value
                } else rateList[0]
            ) {
                currentRate.value = it
                model.currentTimbre.value?.currentRate = it
            }
        }
    }

}
