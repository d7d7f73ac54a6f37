/*
 * Works out which activity to open after the splash, then either sends the user to the
 * privacy-policy agreement screen or straight to that activity. onCreate sets the composable as
 * the content and calls initData, which finds the target class name, loads it into mMainActivity,
 * and passes control to next. next checks whether the policy has been accepted and always finishes
 * this activity. The composable draws the app icon and name, which scale and fade in over one
 * second.
 */
package com.norbelia.total.activity.base

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.graphics.drawable.toBitmap
import com.norbelia.total.AnGuo
import com.norbelia.total.activity.PolicyAgreementActivity
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.AppUtils
import dagger.hilt.android.AndroidEntryPoint

/**
 * 新的闪屏页：使用Compose实现
 */
@AndroidEntryPoint(ABActivity::class)
class AGNewSplashActivity : Hilt_AGNewSplashActivity() {


    /**
     * Set only by initData, and only when Class.forName succeeds, so next must not run before that
     * or the lateinit access fails.
     */
    lateinit var mMainActivity: Class<*>

    @Composable
    private fun SplashScreenContent() {
        val context = LocalContext.current
        // remember keeps the name and icon lookups from re-running on each recomposition; the
        // bitmap is rebuilt only if appIcon changes.
        val appName = remember { AppUtils.getAppName(context) }
        val appIcon = remember { AppIconUtils.getAppIcon(context) }
        val bitmap = remember(appIcon) { appIcon?.toBitmap()?.asImageBitmap() }

        // 动画相关状态
        val scale = remember { Animatable(0.5f) }
        // Both animations start at 0.5 and run to 1, so the icon grows from half size and goes
        // from half to full opacity.
        val alpha = remember { Animatable(0.5f) }

        // 动画效果
        LaunchedEffect(Unit) {
            scale.animateTo(1f, animationSpec = tween(1000, easing = FastOutSlowInEasing))
        }
        LaunchedEffect(Unit) {
            alpha.animateTo(1f, animationSpec = tween(1000, easing = FastOutSlowInEasing))
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // If no icon is found, the image is skipped and only the spacer and name show.
                bitmap?.let {
                    Image(
                        bitmap = it,
                        contentDescription = appName,
                        modifier = Modifier
                            .size(80.dp)
                            .scale(scale.value)
                            .alpha(alpha.value)
                            .clip(RoundedCornerShape(16.dp))
                    )
                }

                Spacer(modifier = Modifier.height(20.dp))

                // The name fades in with the icon but does not scale.
                Text(
                    text = appName,
                    modifier = Modifier.alpha(alpha.value),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 30.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }

    private fun initData() {
        // 获取主页面 主页ACtivity路径
        var mainActivityClassName = intent.getStringExtra("main_activity_name") ?: ""
        if (mainActivityClassName.isEmpty()) {
            mainActivityClassName =
                packageManager.getLaunchIntentForPackage(packageName)?.component?.className ?: ""
        }
        // A name that matches no class makes Class.forName throw; the catch then finishes the
        // splash without opening anything.
        try {
            val mainClazz = Class.forName(mainActivityClassName)
            mMainActivity = mainClazz
            /**
             * 运行切换界面
             */
            next()
        } catch (e: Throwable) {
            e.printStackTrace()
            finish()
        }
    }

    private fun next() {
        // Without acceptance, the target class name is passed on so the agreement screen can open
        // the same activity afterwards.
        if (!AnGuo.isAgreePrivacyPolicy()) {
            val intent = Intent(this, PolicyAgreementActivity::class.java)
            intent.putExtra("main_activity_name", mMainActivity.getName())
            startActivity(intent)
            finish()
            return
        }
        // Calling finish after startActivity removes the splash from the back stack, so pressing
        // Back does not return to it.
        startActivity(Intent(this, mMainActivity))
        finish()
    }


    /**
     * Full-screen mode lets the splash fill the whole display without the bars.
     */
    override fun getActionBarAndStatusBar(): ActionBarAndStatusBar =
        ActionBarAndStatusBar.FullScreen

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { SplashScreenContent() }
        // Navigation runs right away in onCreate; it does not wait for the splash animation.
        initData()
    }
}
