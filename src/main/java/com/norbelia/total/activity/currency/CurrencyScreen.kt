/*
 * Converts a typed amount between two currencies using each currency's usdExchangeRate from the
 * view model. CurrencyScreen reads the currency list once and shows an empty placeholder unless it
 * has more than two entries. The selected source and target, the typed amount and the computed
 * result live in remembered state that is shared by the two selectors and the text field.
 * DropdownSelector writes the picked currency into its MutableState before calling onSelect, so
 * the recalculation in each callback reads the new pair. Recalculation on selection and copying
 * are run through AGVipUtils.vipFunction, while typing recalculates directly.
 * It also provides localized text labels; the copy label takes RowScope as receiver, so it can only
 * be called inside a Row.
 */
package com.norbelia.total.activity.currency

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.norbelia.total.R
import com.norbelia.total.bean.CurrencyName
import com.norbelia.total.ui.AGEmpty
import com.norbelia.total.ui.compose.AGBack
import com.norbelia.total.utils.AGVipUtils
import com.norbelia.total.utils.CopyTextUtils
import com.norbelia.total.viewmodel.AGCurrencyViewModel

@Composable
fun composeAmountLabel() {
    Text(stringResource(R.string.amount))
}

@Composable
fun RowScope.composeCopyLabel() {
    Text(stringResource(R.string.copy))
}

@Composable
fun CurrencyScreen(
    model: AGCurrencyViewModel,
    activity: FragmentActivity
) {
    val data = model.data

    AGBack(
        titleRes = R.string.currency_conversion,
        columnContent = {
            if (data.isEmpty() || data.size <= 2) {
                // Reached when the list has two or fewer entries, so the converter appears only
                // when there are at least three currencies.
                AGEmpty()
            } else {
                // The first entry becomes the default source and the second the default target.
                // remember takes these initial values only on first composition and keeps later
                // selections across recompositions.
                val fromCurrency = remember { mutableStateOf(model.data[0]) }
                val toCurrency = remember { mutableStateOf(model.data[1]) }
                val amount = remember { mutableStateOf("") }
                // Stays 0.0 until a positive conversion is computed, and the result row below is
                // hidden while it is not greater than zero.
                val result = remember { mutableStateOf(0.0) }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                ) {
                    // The timestamp follows whichever currency is currently selected as the
                    // source.
                    Text(stringResource(R.string.currency_updated_at, fromCurrency.value.createdAt))
                    Spacer(modifier = Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        // The callback ignores its parameter because DropdownSelector has already
                        // stored the choice in fromCurrency.
                        DropdownSelector(
                            label = stringResource(R.string.from),
                            items = model.data,
                            selected = fromCurrency,
                            onSelect = { currencyName ->
                                AGVipUtils.vipFunction(activity) {
                                    if (amount.value.isNotEmpty()) {
                                        // Both rates are read after the new selection is stored.
                                        // For example, a source rate of 2.0 and a target rate of
                                        // 6.0 give 3.0, so an amount of "10" yields 30.0.
                                        val exchangeRate =
                                            toCurrency.value.usdExchangeRate / fromCurrency.value.usdExchangeRate
                                        // Text that does not parse as a number, such as "1.2.3",
                                        // gives null and sets the result to 0.0, which hides the
                                        // result row. An empty amount skips this block and leaves
                                        // the previous result in place.
                                        result.value = amount.value.toDoubleOrNull()
                                            ?.times(exchangeRate) ?: 0.0
                                    }
                                }
                            },
                        )
                        DropdownSelector(
                            label = stringResource(R.string.to),
                            items = model.data,
                            selected = toCurrency,
                            onSelect = { currencyName ->
                                AGVipUtils.vipFunction(activity) {
                                    // This is the same recalculation as for the source selector,
                                    // triggered here when the target currency changes.
                                    if (amount.value.isNotEmpty()) {
                                        val exchangeRate =
                                            toCurrency.value.usdExchangeRate / fromCurrency.value.usdExchangeRate
                                        result.value = amount.value.toDoubleOrNull()
                                            ?.times(exchangeRate) ?: 0.0
                                    }
                                }
                            },
                        )
                    }
                    Spacer(modifier = Modifier.height(16.dp))
                    // 数量输入框
                    OutlinedTextField(
                        modifier = Modifier
                            .fillMaxWidth(),
                        value = amount.value,
                        onValueChange = { newValue ->
                            amount.value = newValue
                            if (amount.value.isNotEmpty()) {
                                // amount was updated just above, so the parse uses the new text.
                                // Clearing the field skips recalculation, so the last result stays
                                // visible.
                                val exchangeRate =
                                    toCurrency.value.usdExchangeRate / fromCurrency.value.usdExchangeRate
                                result.value = amount.value.toDoubleOrNull()
                                    ?.times(exchangeRate) ?: 0.0
                            }
                        },
                        label = { Text(stringResource(R.string.amount)) },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    Spacer(modifier = Modifier.height(16.dp))
                    // A zero or negative amount, or one that fails to parse, produces a result of
                    // zero or less and hides the row.
                    if (result.value > 0) {
                        Spacer(modifier = Modifier.height(16.dp))
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The result is shown as the raw Double string, for example "30.0",
                            // with no rounding.
                            Text(stringResource(id = R.string.result) + ": ${result.value}")
                            Button(
                                onClick = {
                                    AGVipUtils.vipFunction(activity) {
                                        // This copies the same unformatted string that is
                                        // displayed.
                                        CopyTextUtils.copyTextToBoardAndShowOk(activity, result.value.toString())
                                    }
                                },
                            ) {
                                Text(stringResource(R.string.copy))
                            }
                        }
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                }
            }
        }
    )
}

/**
 * A button labelled "label:name(code)" that opens a menu of all items. The chosen item is written
 * straight into the caller's state.
 */
@Composable
fun DropdownSelector(
    label: String,
    items: List<CurrencyName>,
    selected: MutableState<CurrencyName>,
    onSelect: (CurrencyName) -> Unit
) {
    // The open or closed flag is local to each selector instance, so the two menus open
    // independently.
    val expanded = remember { mutableStateOf(false) }

    Box(modifier = Modifier.wrapContentSize()) {
        Button(onClick = { expanded.value = true }) {
            Text("$label:${selected.value.name}(${selected.value.code})")
        }

        DropdownMenu(expanded = expanded.value,
            onDismissRequest = { expanded.value = false }) {
            // Clicking stores the item, closes the menu, then calls onSelect. The callbacks depend
            // on this order because they read the selected state.
            items.forEach { currencyName ->
                DropdownMenuItem(
                    onClick = {
                        selected.value = currencyName
                        expanded.value = false
                        onSelect(currencyName)
                    }) {
                    // Menu entries show only the currency name, while the button also shows the
                    // code.
                    Text(currencyName.name)
                }
            }
        }
    }
}
