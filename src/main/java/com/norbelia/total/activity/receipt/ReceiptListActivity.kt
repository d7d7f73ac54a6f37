/*
 * Shows the user's saved receipt addresses as a paged list, where they can add, edit or delete
 * entries and, when the caller asks, pick one to hand back. onCreate reads the "showUse" flag and
 * passes back and select callbacks into ReceiptListScreen. That screen keeps the rows, the next
 * page number and a hasMore flag in Compose state. loadData fetches pages of 15 from
 * AGReceiptViewModel and reports the next page and whether more may follow through its onFinish
 * callback. Adding and editing both open AddConsigneeActivity through one launcher, and an OK
 * result from it reloads from page 1. Deleting goes through a confirm dialog that calls the view
 * model and then lets the screen drop the row.
 */
package com.norbelia.total.activity.receipt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.bean.Receipt
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.viewmodel.AGReceiptViewModel
import com.hjq.toast.Toaster
import com.kongzue.dialogx.dialogs.MessageDialog
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt entry point, so the Hilt-provided AGReceiptViewModel can be obtained through viewModels().
 */
@AndroidEntryPoint(AGBaseActivity::class)
class ReceiptListActivity : Hilt_ReceiptListActivity() {
    /**
     * The one view model used both for fetching pages in loadData and for deleting in
     * showDeleteConfirmDialog.
     */
    private val mAGReceiptViewModel by viewModels<AGReceiptViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the extra, showUse is false and the screen only manages addresses: card taps do
        // nothing and the "use" button is hidden.
        val showUse = intent.getBooleanExtra("showUse", false)

        setContent {
            AGThemeCompose {
                ReceiptListScreen(
                    showUse = showUse,
                    onBack = { finish() },
                    onSelectReceipt = { receipt ->
                        setResult(
                            Activity.RESULT_OK,
                            Intent().apply {
                                // The picked receipt goes back under the "data" key with
                                // RESULT_OK; putExtra takes it as an object extra, so Receipt has
                                // to be Parcelable or Serializable.
                                putExtra("data", receipt)
                            }
                        )
                        finish()
                    }
                )
            }
        }
    }

    /**
     * Holds all list state and wires the top bar, the empty state, the list rows and paging; the
     * callbacks keep the Activity's result and finish logic outside the composable.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun ReceiptListScreen(
        showUse: Boolean,
        onBack: () -> Unit,
        onSelectReceipt: (Receipt) -> Unit
    ) {
        // Backing list for the LazyColumn; loadData clears and appends to it, and deletion removes
        // from it, which triggers recomposition.
        val dataList = remember { mutableStateListOf<Receipt>() }
        // Next page to request, starting at 1; loadData's onFinish sets it to the page after the
        // one just loaded, or leaves it unchanged when nothing came back.
        var page by remember { mutableIntStateOf(1) }
        var isLoading by remember { mutableStateOf(false) }
        // Starts true so the first scroll to the last row may ask for another page; it becomes
        // false after a short or empty page or an error.
        var hasMore by remember { mutableStateOf(true) }

        // Shared by the add icon, the empty-state button and each row's edit action, so every add
        // or edit returns through this callback.
        val addOrEditLauncher = rememberLauncherForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Going back to page 1 makes loadData clear the list before adding, so edited or
                // new entries replace the old rows instead of being appended twice.
                page = 1
                isLoading = true
                loadData(page, dataList) { newPage, more -> page = newPage; hasMore = more; isLoading = false }
            }
        }

        // Keyed on Unit, so it runs once when the screen enters composition and loads the first
        // page.
        LaunchedEffect(Unit) {
            page = 1
            isLoading = true
            loadData(page, dataList) { newPage, more -> page = newPage; hasMore = more; isLoading = false }
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { ComposableSingletonsReceiptListActivity.consigneeManagementTitle() },
                    navigationIcon = {
                        IconButton(onClick = onBack) {
                            ComposableSingletonsReceiptListActivity.backIcon()
                        }
                    },
                    actions = {
                        IconButton(onClick = {
                            addOrEditLauncher.launch(
                                Intent(
                                    this@ReceiptListActivity,
                                    AddConsigneeActivity::class.java
                                )
                            )
                        }) {
                            ComposableSingletonsReceiptListActivity.addIcon()
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                )
            },
            containerColor = MaterialTheme.colorScheme.background
        ) { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
            ) {
                // With no rows and no load in progress, shows the empty prompt with a button that
                // opens the same add flow as the toolbar icon.
                if (dataList.isEmpty() && !isLoading) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 32.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Surface(
                            modifier = Modifier.size(80.dp),
                            shape = CircleShape,
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)
                        ) {
                            ComposableSingletonsReceiptListActivity.locationIcon()
                        }
                        Spacer(Modifier.height(18.dp))
                        Text(
                            text = stringResource(R.string.no_receipt_title),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = stringResource(R.string.no_receipt_desc),
                            fontSize = 13.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        Spacer(Modifier.height(24.dp))
                        Button(
                            onClick = {
                                addOrEditLauncher.launch(
                                    Intent(
                                        this@ReceiptListActivity,
                                        AddConsigneeActivity::class.java
                                    )
                                )
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                contentColor = MaterialTheme.colorScheme.onPrimary
                            ),
                            shape = RoundedCornerShape(20.dp)
                        ) {
                            ComposableSingletonsReceiptListActivity.addShippingAddressText(this)
                        }
                    }
                } else {
                    // Row list plus paging trigger; contentPadding and spacedBy give 16dp outer
                    // and 12dp inner gaps.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Keying on id keeps each row's identity across deletions and reloads;
                        // LazyColumn rejects duplicate keys, so the ids in dataList must be
                        // unique.
                        itemsIndexed(dataList, key = { _, r -> r.id }) { index, item ->
                            ReceiptItemCard(
                                receipt = item,
                                showUse = showUse,
                                onClick = { onSelectReceipt(item) },
                                onEdit = {
                                    val intent = Intent(
                                        this@ReceiptListActivity,
                                        AddConsigneeActivity::class.java
                                    ).apply {
                                        putExtra("data", item)
                                    }
                                    addOrEditLauncher.launch(intent)
                                },
                                onDelete = {
                                    showDeleteConfirmDialog(item) {
                                        // Runs only after the server delete succeeded, so the
                                        // local row is removed only when the receipt is really
                                        // gone.
                                        dataList.removeAt(index)
                                        // When the deleted entry was the default one (check == 1),
                                        // the whole list is refetched from page 1, so the rows
                                        // show the server's state rather than only the local
                                        // removal.
                                        if (item.check == 1) {
                                            page = 1
                                            isLoading = true
                                            loadData(
                                                page,
                                                dataList
                                            ) { newPage, more ->
                                                page = newPage
                                                hasMore = more
                                                isLoading = false
                                            }
                                        }
                                    }
                                }
                            )

                            // Load the next page once the last item is shown
                            if (index == dataList.size - 1 && hasMore && !isLoading) {
                                // Keyed on page, so one fetch starts per page value. For example,
                                // page 1 returns 15 rows, so page becomes 2 and hasMore stays
                                // true. Showing row index 14 then fetches page 2. If that page
                                // returns 7 rows, hasMore turns false (7 < 15) and no further
                                // fetch starts.
                                LaunchedEffect(page) {
                                    isLoading = true
                                    loadData(
                                        page,
                                        dataList
                                    ) { newPage, more ->
                                        page = newPage
                                        hasMore = more
                                        isLoading = false
                                    }
                                }
                            }
                        }
                        // Adds a spinner row below the items while isLoading is true.
                        if (isLoading) {
                            item { ComposableSingletonsReceiptListActivity.progressIndicator(this) }
                        }
                    }
                }
            }
        }
    }

    /**
     * One address card: name, phone, an optional default badge, the full address, and buttons for
     * use, modify and delete; the callbacks leave all actions to the caller.
     */
    @Composable
    private fun ReceiptItemCard(
        receipt: Receipt,
        showUse: Boolean,
        onClick: () -> Unit,
        onEdit: () -> Unit,
        onDelete: () -> Unit
    ) {
        // check == 1 marks the default address, which gets the badge in the header row.
        val isDefault = receipt.check == 1
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // The card is always clickable, but the tap selects the receipt only in pick
                    // mode.
                    if (showUse) onClick()
                },
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Null name or phone is shown as empty text instead of the string "null".
                    Text(
                        text = receipt.name ?: "",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(
                        text = receipt.phone ?: "",
                        fontSize = 14.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // The weighted spacer pushes the default badge to the right edge of the row.
                    Spacer(modifier = Modifier.weight(1f))
                    if (isDefault) {
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
                        ) {
                            ComposableSingletonsReceiptListActivity.defaultAddressText()
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                // Region and street are joined with a space; if both are null, the text is a
                // single blank space.
                Text(
                    text = "${receipt.province_city_district ?: ""} ${receipt.address ?: ""}",
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.85f),
                    lineHeight = 20.sp
                )
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.End
                ) {
                    // The "use this address" button appears only in pick mode and calls the same
                    // onClick as tapping the card.
                    if (showUse) {
                        Button(
                            onClick = onClick,
                            shape = RoundedCornerShape(16.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.primary,
                                contentColor = MaterialTheme.colorScheme.onPrimary
                            ),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
                        ) {
                            ComposableSingletonsReceiptListActivity.useThisAddressText(this)
                        }
                        Spacer(Modifier.width(10.dp))
                    }
                    TextButton(
                        onClick = onEdit,
                        shape = RoundedCornerShape(16.dp),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                    ) {
                        ComposableSingletonsReceiptListActivity.modifyButton(this)
                    }
                    Spacer(Modifier.width(8.dp))
                    TextButton(
                        onClick = onDelete,
                        shape = RoundedCornerShape(16.dp),
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp)
                    ) {
                        ComposableSingletonsReceiptListActivity.deleteButton(this)
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation before deleting; the server delete starts only from the OK button, and
     * onDeleteSuccess runs only after the view model reports success.
     */
    private fun showDeleteConfirmDialog(
        receipt: Receipt,
        onDeleteSuccess: () -> Unit
    ) {
        MessageDialog.show(
            getString(R.string.prompt),
            getString(R.string.sure_delete_consignee),
            getString(android.R.string.ok)
        )
            .setOkButton { dialog, view ->
                showLoading()
                // The loading overlay is dismissed in both callbacks. On error, the message is
                // toasted and onDeleteSuccess is not called, so the row stays in the list.
                mAGReceiptViewModel.receiptDelete(
                    id = receipt.id,
                    onSuccess = {
                        dismissLoading()
                        Toaster.i(R.string.delete_success)
                        onDeleteSuccess()
                    },
                    onError = { msg ->
                        dismissLoading()
                        Toaster.k(msg)
                    }
                )
                false
            }
            .setCancelable(true)
    }

    /**
     * Fetches one page of 15 receipts into dataList and reports the next page number and whether
     * another page may exist; it never changes Compose state itself, leaving that to onFinish.
     */
    private fun loadData(
        targetPage: Int,
        dataList: MutableList<Receipt>,
        onFinish: (newPage: Int, hasMore: Boolean) -> Unit
    ) {
        // Each showLoading is matched by dismissLoading in both the success and the error
        // callback.
        showLoading()
        mAGReceiptViewModel.receiptGetAllApp(
            size = 15,
            page = targetPage,
            onSuccess = { receipts ->
                dismissLoading()
                if (targetPage == 1) dataList.clear()
                if (receipts.isEmpty()) {
                    // An empty page keeps the same page number and stops paging; on page 1 the
                    // list has just been cleared, so the empty state appears.
                    onFinish(targetPage, false)
                } else {
                    // Rows are added at the end in server order, after any rows already loaded.
                    dataList.addAll(receipts)
                    // A full page means more may follow. For example, 15 rows give page + 1 and
                    // true, while 14 rows give page + 1 and false. With exactly 15 receipts in
                    // total, page 2 comes back empty, which sets hasMore to false and leaves page
                    // at 2.
                    onFinish(
                        targetPage + 1,
                        receipts.size >= 15
                    )
                }
            },
            onError = { msg ->
                dismissLoading()
                Toaster.k(msg)
                onFinish(targetPage, false)
            }
        )
    }
}
