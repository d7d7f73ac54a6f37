/*
 * Adds or edits one shipping address. A Receipt under the "data" extra opens the form filled in
 * for editing (its id is sent back with the save); without it the form is empty and the save adds
 * a new address. The region (province, city, district) is typed as plain text here. Saving asks
 * AGReceiptViewModel.receiptAddUpdate; on success the activity ends with RESULT_OK, which makes
 * ReceiptListActivity reload, and on error the message is toasted and the form stays.
 */
package com.norbelia.total.activity.receipt

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.Receipt
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGReceiptViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * One form serves both adding and editing. The id sent with the save tells the two apart.
 */
@AndroidEntryPoint(AGBaseActivity::class)
class AddConsigneeActivity : Hilt_AddConsigneeActivity() {

    private val mAGReceiptViewModel by viewModels<AGReceiptViewModel>()

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the extra is missing or not a Receipt, which makes this save an add.
        val old = intent.getSerializableExtra("data") as? Receipt
        setContent {
            AGThemeCompose {
                // Each field starts from the edited address, with null fields shown empty.
                // remember keeps the typed text across recompositions.
                var name by remember { mutableStateOf(old?.name ?: "") }
                var phone by remember { mutableStateOf(old?.phone ?: "") }
                var region by remember { mutableStateOf(old?.province_city_district ?: "") }
                var address by remember { mutableStateOf(old?.address ?: "") }
                // A check of 1 means the default address. Any other value, or no address at all,
                // starts unchecked.
                var isDefault by remember { mutableStateOf(old?.check == 1) }
                val s = ComposableSingletonsAddConsigneeActivity
                Scaffold(topBar = {
                    TopAppBar(
                        title = { s.consigneeNameText() },
                        navigationIcon = { IconButton(onClick = { finish() }) { s.backIcon() } }
                    )
                }) { padding ->
                    Column(
                        modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The name field has a placeholder but no label, unlike the phone field.
                        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(),
                            placeholder = s.nameHint, leadingIcon = s.personIcon, singleLine = true)
                        // Only the keyboard type is set to phone. Whatever text ends up in the
                        // field is sent unchanged.
                        OutlinedTextField(phone, { phone = it }, Modifier.fillMaxWidth(),
                            label = s.mobilePhoneHint, placeholder = s.phoneNumberHint,
                            leadingIcon = s.phoneIcon, singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                        // The region is free text and goes to the server as provinceCityDistrict.
                        OutlinedTextField(region, { region = it }, Modifier.fillMaxWidth(),
                            placeholder = s.addressHintAlt, singleLine = true)
                        // Not single-line, so a street address can wrap over several lines.
                        OutlinedTextField(address, { address = it }, Modifier.fillMaxWidth(),
                            placeholder = s.addressHint)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = isDefault, onCheckedChange = { isDefault = it })
                            Text(stringResource(R.string.default_address))
                        }
                        // Editing address 42 with the box ticked sends check 1 and id 42. A new
                        // address sends id -1, and an unticked box sends 0.
                        Button(
                            onClick = { save(name, phone, address, if (isDefault) 1 else 0, region, old?.id ?: -1) },
                            modifier = Modifier.fillMaxWidth(),
                            content = s.saveText
                        )
                    }
                }
            }
        }
    }

    /**
     * The parameter order differs from the form order, because address comes before check and
     * region. The button call keeps to this parameter order.
     */
    private fun save(name: String, phone: String, address: String, check: Int, region: String, id: Long) {
        showLoading()
        // setResult comes before finish so the caller receives RESULT_OK. On error the form stays
        // filled for another try.
        mAGReceiptViewModel.receiptAddUpdate(
            name = name, phone = phone, address = address, check = check,
            provinceCityDistrict = region, id = id,
            onSuccess = {
                dismissLoading()
                setResult(Activity.RESULT_OK)
                finish()
            },
            onError = { msg ->
                dismissLoading()
                Toaster.k(msg)
            }
        )
    }
}
