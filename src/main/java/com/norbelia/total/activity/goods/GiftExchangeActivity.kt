/*
 * Shows a paged two-column grid of goods priced in points, with a banner that starts login and
 * opens NewGiftSuggestActivity on success. onCreate gives the Compose screen callbacks for back,
 * points page, login and item clicks. GiftExchangeScreen owns the list, the next page number and
 * the loading and has-more flags, and passes readers of them to GiftBody. A fetch runs fetchGoods,
 * then loadData, then the view model, then onGoodsPageLoaded or onGoodsLoadFailed, then
 * updatePagingState, which writes the Compose state and so causes recomposition. Page 1 replaces
 * the list and later pages append to it.
 */
package com.norbelia.total.activity.goods

import com.norbelia.total.activity.base.AGBaseActivity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.activity.viewModels
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.Goods
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.viewmodel.AGGoodsViewModel
import com.hjq.toast.Toaster
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AGBaseActivity::class)
class GiftExchangeActivity : Hilt_GiftExchangeActivity() {

    /**
     * Obtained through viewModels(), so it is scoped to this activity and is first touched when
     * loadData runs.
     */
    private val agGoodsViewModel: AGGoodsViewModel by viewModels()

    /**
     * Built when the activity is constructed, before onCreate, from references to the two private
     * handlers below. The login lambda in onCreate forwards this callback's onSuccess and
     * onFailure to the helper's login.
     */
    private val loginCallback = AGLoginMigrationHelper.createLoginCallback(
        this,
        ::onLoginSuccess,
        ::onLoginCancelled
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AGThemeCompose {
                // Each action is a lambda over this activity, so the screen needs no Context of
                // its own. A clicked item is passed under the extra key "data", so Goods must fit
                // one of Intent.putExtra's overloads and the detail screen must read that same
                // key.
                GiftExchangeScreen(
                    onBack = { finish() },
                    onIntegral = { AGSettingPageUtils.openIntegral(this) },
                    onLogin = {
                        AGLoginMigrationHelper.login(
                            this,
                            loginCallback::onSuccess,
                            loginCallback::onFailure
                        )
                    },
                    onGoodsClick = { goods ->
                        val intent = Intent(this, GoodsDetailActivity::class.java)
                        intent.putExtra("data", goods)
                        startActivity(intent)
                    }
                )
            }
        }
    }

    @Composable
    private fun GiftExchangeScreen(
        onBack: () -> Unit,
        onIntegral: () -> Unit,
        onLogin: () -> Unit,
        onGoodsClick: (Goods) -> Unit
    ) {
        // Plain remember keeps this state only while the composition lives, so a recreated
        // activity starts empty and fetches page 1 again. page holds the next page to request, not
        // the last one loaded.
        val goodsList = remember { mutableStateListOf<Goods>() }
        var page by remember { mutableIntStateOf(1) }
        var isLoading by remember { mutableStateOf(false) }
        var hasMore by remember { mutableStateOf(true) }

        // Keyed on Unit so the first page is requested once when the screen enters composition,
        // not on every recomposition.
        LaunchedEffect(Unit) {
            fetchGoods(goodsList, { isLoading = it }, { page = it }, { hasMore = it }, 1)
        }

        // GiftBody receives reader lambdas instead of values, so state is read at the point of
        // use. Its fetch lambda reads page only when called, so it always requests the current
        // next page rather than the value captured at composition.
        Scaffold(
            topBar = { GiftTopBar(onBack = onBack, onIntegral = onIntegral) },
            containerColor = MaterialTheme.colorScheme.background
        ) { padding ->
            GiftBody(
                padding = padding,
                goodsList = goodsList,
                page = { page },
                isLoading = { isLoading },
                hasMore = { hasMore },
                onLogin = onLogin,
                onGoodsClick = onGoodsClick,
                fetchGoods = {
                    fetchGoods(
                        goodsList, { isLoading = it },
                        { page = it }, { hasMore = it }, page
                    )
                }
            )
        }
    }

    /**
     * Loading is set before the request so the grid's last-item trigger cannot start a second
     * fetch at the same time. The callback from loadData later clears it and stores the new page
     * and has-more flag.
     */
    private fun fetchGoods(
        goodsList: MutableList<Goods>,
        setLoading: (Boolean) -> Unit,
        setPage: (Int) -> Unit,
        setHasMore: (Boolean) -> Unit,
        targetPage: Int
    ) {
        setLoading(true)
        loadData(targetPage, goodsList) { newPage, more ->
            updatePagingState(setLoading, setPage, setHasMore, newPage, more)
        }
    }

    @Composable
    private fun GiftTopBar(onBack: () -> Unit, onIntegral: () -> Unit) {
        TopAppBar(
            title = { Text(text = "") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Text("")
                }
            },
            actions = {
                IconButton(onClick = onIntegral) {
                    Text("")
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        )
    }

    /**
     * Shows the login banner above either an empty message or the grid. The empty message appears
     * only when nothing is loaded and no fetch is running, so during the first fetch the grid
     * branch shows just the spinner.
     */
    @Composable
    private fun GiftBody(
        padding: PaddingValues,
        goodsList: MutableList<Goods>,
        page: () -> Int,
        isLoading: () -> Boolean,
        hasMore: () -> Boolean,
        onLogin: () -> Unit,
        onGoodsClick: (Goods) -> Unit,
        fetchGoods: () -> Unit
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // The whole banner is clickable and starts login; it does not open the points page.
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.45f),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clickable(onClick = onLogin)
            ) {
                Text(text = stringResource(id = com.norbelia.total.R.string.integral))
            }

                if (goodsList.isEmpty() && !isLoading()) {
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
                            Text("")
                        }
                        Spacer(Modifier.height(18.dp))
                        Text(
                            stringResource(id = com.norbelia.total.R.string.loading_layout_empty_text),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 15.sp
                        )
                    }
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Items are keyed by goods.id, so ids must be unique across all loaded
                        // pages, because a lazy grid does not accept repeated keys.
                        itemsIndexed(goodsList, key = { _, goods -> goods.id }) { index, goods ->
                            GoodsGridCard(
                                goods = goods,
                                onClick = { onGoodsClick(goods) }
                            )
                            // Load the next page once the last item is shown
                            if (index == goodsList.size - 1 && hasMore() && !isLoading()) {
                                // Keyed on page, so while one page number stands the effect runs
                                // once. A successful load advances page and moves the last index
                                // to a new item. An empty or short page, or a failure, sets
                                // hasMore false, and that stops further fetches.
                                LaunchedEffect(page()) {
                                    fetchGoods()
                                }
                            }
                        }
                        // The spinner takes one grid cell after the items and shows for the first
                        // page and for each later page.
                        if (isLoading()) {
                            item {
                                CircularProgressIndicator(modifier = Modifier.padding(16.dp))
                            }
                        }
                    }
                }

        }
    }

    @Composable
    private fun GoodsGridCard(goods: Goods, onClick: () -> Unit) {
        val context = LocalContext.current
        // The launcher icon is looked up once per card and used both as the placeholder and as the
        // error image.
        val appIcon = remember { AppIconUtils.getAppIcon(context) }
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() },
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            GoodsCardContent(context, goods, appIcon)
        }
    }

    @Composable
    private fun ColumnScope.GoodsCardContent(
        context: Context,
        goods: Goods,
        appIcon: Drawable?
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Square image, cropped, with only the top corners rounded to match the card's 14 dp
            // shape. The name follows on one line, then the price.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(goods.publicity_map)
                    .crossfade(true)
                    .placeholder(appIcon)
                    .error(appIcon)
                    .build(),
                contentDescription = goods.name,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
                contentScale = ContentScale.Crop
            )
            Column(modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp)) {
                Text(
                    text = goods.name ?: "",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1
                )
                Spacer(Modifier.height(6.dp))
                // lowest_price is turned into a whole number with toLong before the integral label
                // is appended.
                Text(
                    text = "${goods.lowest_price.toLong()} " + stringResource(id = com.norbelia.total.R.string.integral),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }

    /**
     * The list is cleared only for page 1, so a reload from the first page replaces old items
     * while later pages append. An empty result keeps page unchanged and reports no more.
     * Otherwise page goes up by one, and more is true only for a full page of 15. For example,
     * page 2 returning 15 items gives (3, true), while 9 items gives (3, false).
     */
    private fun onGoodsPageLoaded(
        page: Int,
        list: MutableList<Goods>,
        onFinish: (Int, Boolean) -> Unit,
        result: List<Goods>
    ) {
        dismissLoading()
        if (page == 1) list.clear()
        if (result.isEmpty()) {
            onFinish(page, false)
            return
        }
        list.addAll(result)
        // a full page of 15 items means more may follow
        onFinish(page + 1, result.size >= 15)
    }

    /**
     * The message is shown as a toast and page stays where it was with more set to false. The grid
     * then stops requesting pages until this state is rebuilt.
     */
    private fun onGoodsLoadFailed(
        page: Int,
        onFinish: (Int, Boolean) -> Unit,
        message: String
    ) {
        dismissLoading()
        Toaster.show(message)
        onFinish(page, false)
    }

    /**
     * Writes back into the Compose state owned by GiftExchangeScreen. Clearing loading lets the
     * empty-state check and the last-item trigger apply again.
     */
    private fun updatePagingState(
        setLoading: (Boolean) -> Unit,
        setPage: (Int) -> Unit,
        setHasMore: (Boolean) -> Unit,
        newPage: Int,
        more: Boolean
    ) {
        setLoading(false)
        setPage(newPage)
        setHasMore(more)
    }

    /**
     * The status is not inspected, so every failure routed here shows the same cancelled message.
     */
    private fun onLoginCancelled(status: LoginFailedStatus) {
        Toaster.show(com.norbelia.total.R.string.login_cancel)
    }

    /**
     * A successful login goes straight to NewGiftSuggestActivity; the user info is not used here.
     */
    private fun onLoginSuccess(info: AGV2UserInfo) {
        startActivity(Intent(this, NewGiftSuggestActivity::class.java))
    }

    /**
     * showLoading here is matched by dismissLoading in both outcome handlers. The view model
     * fetches targetPage and then runs exactly one of the two callbacks, and each of them ends in
     * onFinish.
     */
    private fun loadData(
        targetPage: Int,
        dataList: MutableList<Goods>,
        onFinish: (Int, Boolean) -> Unit
    ) {
        showLoading()
        agGoodsViewModel.getAllGoods(
            targetPage,
            onSuccess = {
                onGoodsPageLoaded(targetPage, dataList, onFinish, it)
            },
            onError = {
                onGoodsLoadFailed(targetPage, onFinish, it)
            }
        )
    }
}
