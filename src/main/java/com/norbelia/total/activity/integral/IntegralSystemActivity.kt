/*
 * The points hub ("Recommended for you"): the user's points with links to the points details and
 * to earning (buying) points, each behind a login, then the rows for withdrawal, weather, text to
 * speech (while AnGuo.isShowTts()), the user's gift orders and delivery addresses, and the
 * promotion entries (member and VIP card) that loadJutuikeEntries fetches unless youth mode, a
 * restriction or the YYB channel hides them; an entry opens JutuikeActivity.
 */
package com.norbelia.total.activity.integral

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.YouthModActivity
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.jutuike.JutuikeActivity
import com.norbelia.total.activity.order.AGOrderListActivity
import com.norbelia.total.activity.receipt.ReceiptListActivity
import com.norbelia.total.activity.tts.AGTTSActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.JutuikeEntry
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.MoreFunctionPageUtils
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.viewmodel.AGIntegralViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hilt injects this activity's dependencies. The points come from the server only in onResume, so
 * the screen starts at zero and refreshes each time the user comes back, for instance from the
 * details or earning pages.
 */
@AndroidEntryPoint(AGBaseActivity::class)
class IntegralSystemActivity : Hilt_IntegralSystemActivity() {

    private val agIntegralViewModel: AGIntegralViewModel by viewModels()
    /**
     * This is activity-level Compose state rather than remembered state, so onResume, which runs
     * outside composition, can write it and the points text redraws.
     */
    private val points = mutableLongStateOf(0L)

    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Points details and earning points each need a user: a login first, then the page.
        val detailsLogin = pageAfterLogin(IntegralDetailActivity::class.java)
        // Both callbacks are built once, before setContent, so every click reuses the same two
        // objects.
        val earnLogin = pageAfterLogin(IntegralActivity::class.java)
        setContent {
            AGThemeCompose {
                // Stays null until loadJutuikeEntries fills it, and while it is null no row is
                // drawn for that entry.
                val memberEntry = remember { mutableStateOf<JutuikeEntry?>(null) }
                val vipCardEntry = remember { mutableStateOf<JutuikeEntry?>(null) }
                // Keyed on Unit, so the entries load once when this content first composes and not
                // on each recomposition. The youth-mode and YYB checks are read at that moment.
                LaunchedEffect(Unit) {
                    loadJutuikeEntries(YouthModActivity.isYouthMode(), false, UmUtils.isYYB(), memberEntry, vipCardEntry)
                }
                Scaffold(topBar = {
                    TopAppBar(
                        title = { Text(stringResource(R.string.recommended_for_you)) },
                        navigationIcon = { IconButton(onClick = { finish() }) { renderIntegralSystemBackIcon() } }
                    )
                }) { padding ->
                    Column(
                        Modifier.fillMaxSize().padding(padding).padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    renderStarsIcon()
                                    Spacer(Modifier.width(8.dp))
                                    // Shows the label, a space, then the number: 1250 points gives
                                    // the label followed by " 1250". A signed-out user keeps
                                    // seeing 0 because onResume never fetches.
                                    Text(stringResource(R.string.my_points) + " " + points.longValue)
                                }
                                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                                    // Each tap goes through login with wrappers around
                                    // detailsLogin or earnLogin. Their onSuccess opens the page
                                    // and their onFailure does nothing.
                                    Row(Modifier.clickable { login(IntegralSystemOnCreate8LoginSuccess(detailsLogin), IntegralSystemOnCreate8LoginFailure(detailsLogin)) }) { renderPointsDetailsText() }
                                    Row(Modifier.clickable { login(IntegralSystemOnCreate9LoginSuccess(earnLogin), IntegralSystemOnCreate9LoginFailure(earnLogin)) }) { renderEarnPointsText() }
                                }
                            }
                        }
                        // Hidden on the YYB channel, the same check that is passed to
                        // loadJutuikeEntries.
                        if (!UmUtils.isYYB()) HubRow({ renderWalletIcon() }, stringResource(R.string.withdraw)) { AGPageUtils.openWithDraw(this@IntegralSystemActivity) }
                        HubRow({ renderSunnyIcon() }, stringResource(R.string.open_deaily_weather)) { MoreFunctionPageUtils.openWeather(this@IntegralSystemActivity) }
                        // Drawn as its own Row instead of HubRow because renderTextToSpeechRow
                        // supplies the whole row content. It appears only while AnGuo.isShowTts()
                        // is true at composition.
                        if (AnGuo.isShowTts()) Row(Modifier.fillMaxWidth().clickable { open(AGTTSActivity::class.java) }.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            renderTextToSpeechRow()
                        }
                        HubRow(null, stringResource(R.string.my_order)) { open(AGOrderListActivity::class.java) }
                        HubRow(null, stringResource(R.string.consignee_management)) { open(ReceiptListActivity::class.java) }
                        // The member entry comes first, then the VIP card. listOfNotNull drops any
                        // entry still null, so zero, one or two rows appear.
                        listOfNotNull(memberEntry.value, vipCardEntry.value).forEach { entry ->
                            HubRow(null, entry.name) {
                                // The whole entry goes into the intent under
                                // JutuikeActivity.EXTRA_ENTRY, so putExtra needs JutuikeEntry to
                                // be Parcelable or Serializable.
                                startActivity(Intent(this@IntegralSystemActivity, JutuikeActivity::class.java).putExtra(JutuikeActivity.EXTRA_ENTRY, entry))
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a signed-in user's points are fetched. total_fraction replaces the shown value, and
        // the empty error callback leaves the previous number on screen.
        if (AGV2UserUtils.isLogin()) agIntegralViewModel.integralRank({ points.longValue = it.total_fraction }, {})
    }

    /**
     * Shared row for the hub links. The whole width is clickable, and the icon is optional.
     */
    @Composable
    private fun HubRow(icon: (@Composable () -> Unit)?, label: String, onClick: () -> Unit) {
        Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            icon?.invoke()
            // With no icon the 8 dp spacer still comes first, so icon-less labels start 8 dp in
            // from the row padding.
            Spacer(Modifier.width(8.dp))
            Text(label)
        }
    }

    /**
     * Starts the page with a bare intent that carries no extras.
     */
    private fun open(page: Class<*>) = startActivity(Intent(this, page))

    /**
     * On success the page opens. The failure branch is empty, so a cancelled or failed login
     * leaves the user on the hub.
     */
    private fun pageAfterLogin(page: Class<*>) = object : LoginCallback {
        override fun onSuccess(userInfo: AGV2UserInfo) = open(page)
        override fun onFailure(status: LoginFailedStatus) {}
    }

    /**
     * Hands this activity and both callbacks to AGLoginMigrationHelper.login.
     */
    private fun login(onSuccess: (AGV2UserInfo) -> Unit, onFailure: (LoginFailedStatus) -> Unit) =
        AGLoginMigrationHelper.login(this, onSuccess, onFailure)
}
