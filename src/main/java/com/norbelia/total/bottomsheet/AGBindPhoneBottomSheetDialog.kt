/*
 * A bottom sheet that binds a phone number to the account. The user picks an area code, types a
 * number, asks for a verification code and then submits it. The phone, code, countdown and
 * delivery-channel values are Compose state remembered inside bottomContent, while the network
 * calls go through the activity-scoped AGLoginViewModel. Country data is loaded in onCreate and
 * released in onDestroy, so it spans the fragment's lifetime. A successful bind runs onBindSuccess
 * and then dismisses the sheet.
 */
package com.norbelia.total.bottomsheet

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.activityViewModels
import com.norbelia.total.R
import com.norbelia.total.bottomsheet.base.AGComposeBottomRightCloseSheetDialog
import com.norbelia.total.country.Country
import com.norbelia.total.ui.AG_COLOR_MAIN
import com.norbelia.total.ui.COLOR_579647
import com.norbelia.total.ui.COLOR_WHITE
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.ui.compose.components.AGVerifyCodeDeliveryBanner
import com.norbelia.total.viewmodel.AGLoginViewModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.toast.Toaster
import java.io.IOException
import org.json.JSONException

/**
 * Dialog fragment whose only visible content is the bottomContent composable. onBindSuccess runs
 * after the bind call succeeds and before the sheet is dismissed, so the caller can react while
 * the fragment is still attached. Its default lets the framework recreate the sheet (rotation,
 * process restore), which then binds with no caller to tell.
 */
class AGBindPhoneBottomSheetDialog(
    val onBindSuccess: () -> Unit = {}
) : AGComposeBottomRightCloseSheetDialog() {

    /**
     * Scoped to the host activity through activityViewModels, so this fragment shares the
     * instance, including areaCode, with the activity and its other fragments, and the instance
     * survives recreation of the dialog.
     */
    private val viewModel: AGLoginViewModel by activityViewModels()

    /**
     * The getter returns a new lambda on each access, but all form state lives in remember slots
     * of the composition. verityCode holds the channel string passed to the send success listener,
     * not a code, and stays empty until a send succeeds. countdown is 0 when sending is allowed
     * and counts seconds otherwise.
     */
    override val bottomContent: @Composable (ColumnScope.() -> Unit)
        get() = {
            val localContext = LocalContext.current

            val (phone, phoneChange) = remember { mutableStateOf("") }

            val (code, codeChange) = remember { mutableStateOf("") }

            val rememberMe = remember { mutableStateOf(false) }

            val (countdown, countdownChange) = remember { mutableStateOf(0) }

            val (verityCode, verityCodeChange) = remember { mutableStateOf("") }

            val passwordFieldFocusRequester = remember { FocusRequester() }

            val softwareKeyboardController = LocalSoftwareKeyboardController.current

            LazyColumn {
                // Everything sits in a single item, so the LazyColumn scrolls the whole form as
                // one block when the keyboard shrinks the window.
                item {
                    Spacer(modifier = Modifier.height(30.dp))

                    Text(
                        text = stringResource(R.string.bind_phone),
                        color = MaterialTheme.colors.onSurface,
                        fontSize = 25.sp,
                    )

                    Spacer(modifier = Modifier.height(30.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Asks the view model to change the area code, passing the activity. The
                        // label reads areaCode at composition time, so an areaCode of 86 is shown
                        // as "+86".
                        Button(
                            onClick = {
                                viewModel.checkoutAreaCode(requireActivity())
                            },
                            modifier = Modifier.padding(end = 10.dp),
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = AG_COLOR_MAIN,
                                contentColor = Color.White
                            )
                        ) {
                            Text(
                                text = "+" + viewModel.areaCode.value,
                                color = COLOR_WHITE,
                                fontSize = 18.sp,


                                )
                        }
                        // passwordFieldFocusRequester is attached to this phone field, so the
                        // LaunchedEffect below focuses the phone input. The Phone keyboard type is
                        // only a keyboard hint, and onValueChange stores whatever text arrives.
                        AGPrivacySafeTextFieldContainer(
                            label = stringResource(R.string.please_input_your_phone),
                            modifier = Modifier.weight(1f),
                            value = phone,
                            content = {
                                TextField(
                                    value = phone,
                                    onValueChange = phoneChange,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .focusRequester(passwordFieldFocusRequester),
                                    label = {
                                        Text(

                                            text = stringResource(id = R.string.please_input_your_phone),
                                        )
                                    },
                                    placeholder = {
                                        Text(

                                            text = stringResource(id = R.string.please_input_your_phone),
                                        )
                                    },
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Phone
                                    ),
                                    singleLine = true,
                                    colors = TextFieldDefaults.textFieldColors(
                                        textColor = MaterialTheme.colors.onSurface,
                                        backgroundColor = Color.Transparent,
                                        cursorColor = MaterialTheme.colors.primary,
                                        focusedIndicatorColor = Color.Transparent,
                                        unfocusedIndicatorColor = Color.Transparent,
                                        disabledIndicatorColor = Color.Transparent
                                    )
                                )
                            }
                        )
                    }

                    Spacer(modifier = Modifier.height(10.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AGPrivacySafeTextFieldContainer(
                            label = stringResource(R.string.please_input_verity_code),
                            modifier = Modifier.weight(1f),
                            value = code,
                            content = {
                                TextField(
                                    value = code,
                                    onValueChange = {
                                        // Accept at most 6 characters, digits only
                                        if (it.length <= 6) {
                                            // A change is applied only if the whole new text is at
                                            // most 6 characters and all digits. Anything else
                                            // leaves the state unchanged, so the keystroke is
                                            // rejected: typing "a" after "12" keeps "12", and a
                                            // seventh digit after "123456" keeps "123456". An
                                            // empty string passes because the loop never runs, so
                                            // clearing the field works.
                                            var isDigit = true
                                            for (c in it) {
                                                if (!Character.isDigit(c)) {
                                                    isDigit = false
                                                    break
                                                }
                                            }
                                            if (isDigit) {
                                                codeChange(it)
                                            }
                                        }
                                    },
                                    modifier = Modifier.fillMaxWidth(),
                                    label = {
                                        Text(
                                            text = stringResource(id = R.string.verity_code),
                                        )
                                    },
                                    placeholder = {
                                        Text(
                                            text = stringResource(id = R.string.please_input_verity_code),
                                        )
                                    },
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Number
                                    ),
                                    singleLine = true,
                                    colors = TextFieldDefaults.textFieldColors(
                                        backgroundColor = Color.Transparent,
                                    )
                                )
                            }
                        )
                        // Sends a code for the "bind_phone" scene using the current area code. On
                        // success it records the delivery channel, shows a toast matching that
                        // channel and starts a 60-step countdown whose ticks disable this button
                        // until onFinish resets the countdown to 0.
                        Button(
                            onClick = {
                                if (phone.isEmpty()) {
                                    // return@Button leaves only this onClick lambda, so nothing is
                                    // sent while the phone field is empty.
                                    Toaster.i(R.string.please_input_phone)
                                    return@Button
                                }
                                viewModel.sendPhoneCodePriorityWeChat(
                                    phone = phone,
                                    areaCode = viewModel.areaCode.value,
                                    channel = "bind_phone",
                                    onSuccess = { channel, _ ->
                                        verityCodeChange(channel)
                                        Toaster.k(
                                            getString(
                                                if (channel == "wechat_mp") {
                                                    // Only the exact channel "wechat_mp" gets the WeChat
                                                    // notice. Every other channel string, including
                                                    // unknown ones, falls through to the SMS success
                                                    // message.
                                                    R.string.wechat_code_sent_to_mp_notice
                                                } else {
                                                    R.string.send_sms_success
                                                },
                                            ),
                                        )
                                        viewModel.countDownCoroutines(
                                            60,
                                            onTick = {
                                                countdownChange(it)
                                            },
                                            onFinish = {
                                                countdownChange(0)
                                            }
                                        )
                                    },
                                )
                            },
                            modifier = Modifier.padding(start = 10.dp),
                            enabled = countdown == 0,
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = if (countdown == 0) COLOR_579647 else COLOR_579647.copy(
                                    alpha = 0.5f
                                ),
                                contentColor = Color.White
                            )
                        ) {
                            // While counting, the label shows the remaining ticks with an "s"
                            // suffix, for example "42 s". At 0 it shows the send text, taken from
                            // the fragment's getString rather than stringResource.
                            Text(
                                text = if (countdown > 0) {
                                    "${countdown} s"
                                } else {
                                    getString(R.string.send)
                                },
                                color = COLOR_WHITE,
                                fontSize = 18.sp,
                            )
                        }
                    }
                    // The banner appears only after at least one successful send, because
                    // verityCode is set nowhere else. It shows the channel from the most recent
                    // send.
                    if (verityCode.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        AGVerifyCodeDeliveryBanner(verifyWay = verityCode)
                    }

                    Spacer(modifier = Modifier.height(30.dp))

                    // Binding needs a non-empty phone and a code of exactly 4 or 6 characters.
                    // Since the filter above allows only digits up to length 6, "1234" and
                    // "123456" enable the button, while "12345" leaves it disabled.
                    val bindEnabled = phone.isNotEmpty() && (code.length == 4 || code.length == 6)

                    // On success this shows a toast, runs onBindSuccess and only then dismisses.
                    // On failure the message from data is shown and the sheet stays open, with
                    // phone and code kept for a retry.
                    Button(
                        onClick = {
                            viewModel.bindPhone(
                                phone = phone,
                                code = code,
                                areaCode = viewModel.areaCode.value,
                                onSuccess = {
                                    Toaster.i(R.string.bind_success)
                                    onBindSuccess()
                                    dismiss()
                                },
                                onError = { _, data ->
                                    Toaster.k(data)
                                }
                            )
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = bindEnabled,
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = if (bindEnabled) AG_COLOR_MAIN else AG_COLOR_MAIN.copy(
                                alpha = 0.5f
                            )
                        ),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 16.dp),
                    ) {
                        Text(
                            text = stringResource(R.string.bind_now),
                        )
                    }
                }
            }

            LaunchedEffect(Unit) {
                // LaunchedEffect(Unit) runs once, when the content enters composition. It focuses
                // the phone field, shows the keyboard and expands the sheet so the fields are not
                // left half-hidden. The cast requires dialog to be a BottomSheetDialog and throws
                // ClassCastException otherwise.
                passwordFieldFocusRequester.requestFocus()

                // The keyboard controller can be null, and then only the focus request and the
                // expansion take effect.
                softwareKeyboardController?.show()

                (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

    /**
     * Country.load runs before any content is built. IOException and JSONException are printed and
     * swallowed, so the sheet still opens if the country data fails to load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            Country.load(requireContext())
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // setStyle has to run before the dialog is created in onCreateDialog, which happens after
        // onCreate, so the AGBottomSheetDialog style applies to the created dialog.
        setStyle(STYLE_NORMAL, R.style.AGBottomSheetDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Both the activity window and the dialog window are set to ADJUST_RESIZE so the layout
        // shrinks above the keyboard instead of being covered. Each call is skipped if its window
        // is null.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return dialog
    }

    /**
     * Country.destroy is paired with the load in onCreate and runs before super.onDestroy, once
     * the fragment is being torn down.
     */
    override fun onDestroy() {
        Country.destroy()
        super.onDestroy()
    }
}

/*
 * Provides the text for the phone binding sheet: phone and verification code prompts, each shown
 * by two composables with the same string, plus a white 18sp bind-now caption that must sit inside
 * a row.
 */

@Composable
private fun phoneLabel() {
    Text(text = stringResource(R.string.please_input_your_phone))
}

/**
 * Private at top level, so the name is visible only in this file and coexists with the
 * verityCodeHint in the phone login file.
 */
@Composable
private fun verityCodeHint() {
    Text(text = stringResource(R.string.please_input_verity_code))
}

@Composable
private fun verityCodeFieldLabel() {
    Text(text = stringResource(R.string.please_input_verity_code))
}

@Composable
private fun RowScope.bindNowButtonLabel() {
    Text(
        text = stringResource(R.string.bind_now),
        color = COLOR_WHITE,
        fontSize = 18.sp
    )
}

@Composable
private fun phoneInputLabel() {
    Text(text = stringResource(R.string.please_input_your_phone))
}
