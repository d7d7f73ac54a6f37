/*
 * Steps that the VIP and points job tests share: the app started and signed in, the main screen's
 * options menu, taps on what a page shows, the page a tap starts, waiting on the network
 * stand-in, the buttons of a DialogX dialog, and Alipay installed as a host app.
 */
package com.norbelia.earthquake.predict

import android.app.Activity
import android.content.ComponentName
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.alipay.android.app.IAlixPay
import com.alipay.android.app.IRemoteServiceCallback
import com.norbelia.stubserver.Account
import com.norbelia.stubserver.StubServer
import com.norbelia.total.net.api.BaseApi
import com.norbelia.total.utils.AGV2UserUtils
import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.spec.RSAPublicKeySpec
import java.time.Duration
import java.util.Date
import javax.security.auth.x500.X500Principal
import kotlinx.coroutines.runBlocking
import org.bouncycastle.x509.X509V1CertificateGenerator
import org.robolectric.Shadows.shadowOf

class PayJobSteps(private val compose: ComposeTestRule) {
    lateinit var main: Activity
    lateinit var account: Account
    val store get() = StubServer.store

    /** The app started to its main screen with a signed-in user holding [points]. */
    fun start(points: Long = 0): Activity {
        main = AppStart.launch()
        account = AppStart.signIn()
        // The user info a sign-in stores (as JustOneNet.initUserInfo does), which the pages' login checks read.
        AGV2UserUtils.saveLoginParams(runBlocking { BaseApi.v2UserAPi.userInfo() }.data)
        if (points > 0) store.changePoints(account, points, "test points")
        return main
    }

    fun stop() = AppStart.stop()

    fun string(id: Int, vararg args: Any): String = AppStart.app.getString(id, *args)

    /** Taps the options menu item [id] of the main screen and returns the page it opens. */
    fun menu(id: Int): Activity {
        shadowOf(main).clickMenuItem(id)
        compose.waitForIdle()
        return next(main)
    }

    /** The activity that [from] started last, once Compose has handed the tap on. */
    fun next(from: Activity): Activity = compose.waitForIdle().let { AppStart.next(from) }

    /** Taps the first node showing [text] (or containing it with [substring]); the last one, on the newest page, with [last]. */
    fun tap(text: String, substring: Boolean = false, last: Boolean = false) {
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
        val nodes = compose.onAllNodesWithText(text, substring)
        val node = if (last) nodes.onLast() else nodes.onFirst()
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    /** Lets the network stand-in answer what the page asked and the page take it in. */
    fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) { compose.waitForIdle(); Thread.sleep(50) }
    }

    fun shows(text: String, substring: Boolean = false): Boolean =
        compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    fun waitFor(millis: Long = 10_000, condition: () -> Boolean) = compose.waitFor(millis, condition)

    /** Taps the button of a shown DialogX dialog (drawn into [activity]'s window) labelled [text]. */
    fun dialogButton(activity: Activity, text: String) {
        var button: View? = null
        waitFor { button = find(activity.window.decorView, text); button != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))   // the dialog's enter animation, as a user waits for it
        button!!.performClick()
        compose.waitForIdle()
    }

    /**
     * Alipay as a host app, installed here: a package signed with a certificate that holds the key the
     * served SDK trusts, whose pay service takes each order string and gives [answer]'s resultStatus.
     */
    fun installAlipay(answer: (String) -> String) {
        val alipayKey = KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(BigInteger(
            "b6cbad6cbd5ed0d209afc69ad3b7a617efaae9b3c47eabe0be42d924936fa78c8001b1fd74b079e5ff9690061dacfa4768e981a526b9ca77156ca36251cf2f90" +
            "6d105481374998a7e6e6e18f75ca98b8ed2eaf86ff402c874cca0a263053f22237858206867d210020daa38c48b20cc9dfd82b44a51aeb5db459b22794e2d649", 16),
            BigInteger.valueOf(65537)))
        val cert = X509V1CertificateGenerator().apply {
            setSerialNumber(BigInteger.ONE); setIssuerDN(X500Principal("CN=test")); setSubjectDN(X500Principal("CN=Alipay"))
            setNotBefore(Date(0)); setNotAfter(Date(4_102_444_800_000)); setPublicKey(alipayKey); setSignatureAlgorithm("SHA256WithRSA")
        }.generate(KeyPairGenerator.getInstance("RSA").genKeyPair().private)   // signed by a throwaway key
        shadowOf(AppStart.app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.eg.android.AlipayGphone"; versionName = "10.5.36"; versionCode = 1000; signatures = arrayOf(Signature(cert.encoded))
        })
        shadowOf(AppStart.app).setComponentNameAndServiceForBindService(ComponentName("com.eg.android.AlipayGphone", "AlixPay"), object : IAlixPay.Stub() {
            override fun pay02(order: String, extras: MutableMap<Any?, Any?>?) = "resultStatus={${answer(order)}};memo={};result={}"
            override fun Pay(order: String) = pay02(order, null)
            override fun test() = ""
            override fun registerCallback(callback: IRemoteServiceCallback?) {}
            override fun unregisterCallback(callback: IRemoteServiceCallback?) {}
            override fun prePay(order: String?) = ""
            override fun deployFastConnect() {}
            override fun manager(name: String?) = false
            override fun getVersion() = 0
            override fun r03(a: String?, b: String?, extras: MutableMap<Any?, Any?>?) {}
            override fun registerCallback03(callback: IRemoteServiceCallback?, a: String?, extras: MutableMap<Any?, Any?>?) {}
        })
    }

    private fun find(v: View, text: String): View? {
        if (v is TextView && v.text.toString() == text && v.isShown) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
