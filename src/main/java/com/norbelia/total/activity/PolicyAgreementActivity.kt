/*
 * Shows the privacy-policy consent screen: accepting stores the agreement flag in MMKV,
 * initialises the SDK and opens the next screen, while declining only finishes. The next screen is
 * an Intent taken from EXTRA_DESTINATION, which is kept only if it resolves to one of this
 * package's activities. If there is no such Intent, it is the class named by "main_activity_name".
 */
package com.norbelia.total.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.content.IntentCompat
import com.norbelia.total.AnGuo
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.ui.screen.PolicyAgreementScreen
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.tencent.mmkv.MMKV

class PolicyAgreementActivity : AGBaseActivity() {

    companion object {
        const val EXTRA_DESTINATION = "com.norbelia.total.extra.CONSENT_DESTINATION"
    }

    /**
     * Stays null when the name extra is empty or Class.forName throws, and then accepting opens
     * nothing.
     */
    private var mMainActivity: Class<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var mainActivityName = intent.getStringExtra("main_activity_name") ?: ""
        if (mainActivityName.isNotEmpty()) {
            try {
                mMainActivity = Class.forName(mainActivityName)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        val destinationIntent = IntentCompat.getParcelableExtra(
            intent,
            EXTRA_DESTINATION,
            Intent::class.java
        )?.let { restrictToOwnActivity(it) }

        setContent {
            AGThemeCompose {
                PolicyAgreementScreen(
                    {
                        // Store the consent and initialise the SDK before moving on
                        MMKV.defaultMMKV().encode("agree_privacy", true)
                        AnGuo.initSdk(application)
                        // The checked destination Intent takes priority over the named class.
                        if (destinationIntent != null) {
                            startActivity(destinationIntent)
                        } else {
                            mMainActivity?.let {
                                startActivity(Intent(this@PolicyAgreementActivity, it))
                            }
                        }
                        // Runs after either branch, so the consent screen closes even when no
                        // activity is started.
                        finish()
                    },
                    {
                        finish()
                    }
                )
            }
        }
    }

    /**
     * Returns null when no activity resolves or the match belongs to another package. Otherwise it
     * sets that resolved component explicitly, removes the URI-grant flags and returns the same
     * Intent object.
     */
    private fun restrictToOwnActivity(target: Intent): Intent? {
        val resolved = target.resolveActivity(packageManager) ?: return null
        if (resolved.packageName != packageName) return null
        target.component = resolved
        target.removeFlags(
            Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
        )
        return target
    }
}
