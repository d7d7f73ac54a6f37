/*
 * Stand-in for the platform ad layer: this build carries no ad SDK, so no ads are ever shown and
 * ads count as restricted (nothing prompts the user to remove them).
 */
package com.norbelia.total.ads

object PlatformAdsUtils {
    fun isAdRestricted(): Boolean = true
}
