/*
 * Joins a Wi-Fi network from an SSID, a password and an encryption string, choosing how by the
 * device's SDK level. connectToWifi normalizes the inputs and then hands off either to the API 29+
 * path, which sends a ConnectivityManager network request built from a WifiNetworkSpecifier, or to
 * the legacy path, which adds a WifiConfiguration through WifiManager. Every outcome is reported
 * only through the onSuccess and onError callbacks, and on API 29+ they fire later from the
 * system's network callback. Most failure branches also call openWifiSettings first, so the user
 * can join the network by hand.
 */
package com.norbelia.total.scan.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.provider.Settings

object AGWifiConnector {

    // The callback of the most recent API 29+ network request, released before a new one is sent.
    @Volatile
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * @param ssid 无线网络名称 SSID（必传）
     * @param password 无线网络登录密码
     * @param encryption 无线网络加密类型，支持的值：
     *                   WPA（默认）或 WEP
     *                   如果无需密码，传NOPASS
     * 备注：
     * API Level 29+：扫码后会弹出系统 Wi-Fi 配置框
     * API Level < 29：保持原有自动连接方式
     */
    fun connectToWifi(
        context: Context,
        ssid: String,
        password: String?,
        encryption: String?,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Trim / sanitize inputs
        val cleanSsid = ssid.trim()
        // A null password becomes empty, and both paths then treat the network as open unless WEP
        // was chosen.
        val cleanPassword = password?.trim() ?: ""
        // A null encryption defaults to WPA; uppercasing lets values like "nopass" or "wep" match
        // the startsWith checks further down, but no trimming is applied here.
        val cleanEncryption = encryption?.uppercase() ?: "WPA"

        try {
            // Android 10+：使用 WifiNetworkSpecifier
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectWifiApi29Plus(context, cleanSsid, cleanPassword, cleanEncryption, onSuccess, onError)
            } else {
                // Android 10 以下设备使用传统 WifiManager 方式
                connectWifiLegacy(context, cleanSsid, cleanPassword, cleanEncryption, onSuccess, onError)
            }

        } catch (e: Exception) {
            // This catch does not open the settings screen, unlike the catches inside the two
            // paths.
            onError(e.message ?: "Failed to connect Wi-Fi")
        }
    }

    /**
     * Android 10+ 使用 WifiNetworkSpecifier 联网（WEP 交给系统设置页）
     */
    @SuppressLint("MissingPermission")
    private fun connectWifiApi29Plus(
        context: Context,
        ssid: String,
        password: String,
        encryption: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // The application context is used for the system service, so an Activity context is
            // not kept alive by the callback.
            val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: run {
                    openWifiSettings(context) // 提示用户手动连接
                    onError("ConnectivityManager is null")
                    return
                }

            // 构建 WifiNetworkSpecifier
            val specifierBuilder = WifiNetworkSpecifier.Builder()
                .setSsid(ssid)

            // 根据加密类型添加密码
            if (encryption.startsWith("WEP")) {
                // WEP 不被 WifiNetworkSpecifier 直接支持，交给系统 UI
                openWifiSettings(context)
                // The return skips building the request, so WEP on API 29+ always ends in onError
                // after the settings screen has been shown.
                onError("WEP not supported directly")
                return
            } else if (!encryption.startsWith("NOPASS") && password.isNotEmpty()) {
                // Any type other than WEP or NOPASS is sent as a WPA2 passphrase when a password
                // is present, so "WPA" and "WPA2" take the same path; otherwise the specifier
                // stays open.
                specifierBuilder.setWpa2Passphrase(password)
            }

            // 构建网络请求
            val request = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifierBuilder.build())
                .build()

            networkCallback?.let { previous ->
                try {
                    cm.unregisterNetworkCallback(previous)
                } catch (_: Exception) { }
                cm.bindProcessToNetwork(null)
                networkCallback = null
            }

            // 发起联网请求
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // The request removes the INTERNET capability, so the process is bound to this
                    // network to route its sockets through it.
                    cm.bindProcessToNetwork(network)
                    onSuccess()
                }

                override fun onLost(network: Network) {
                    if (cm.boundNetworkForProcess == network) {
                        cm.bindProcessToNetwork(null)
                    }
                }

                // The settings screen is not opened here; the only result is the error message.
                override fun onUnavailable() {
                    if (networkCallback === this) {
                        networkCallback = null
                    }
                    try {
                        cm.unregisterNetworkCallback(this)
                    } catch (_: Exception) { }
                    onError("Network unavailable")
                }
            }
            cm.requestNetwork(request, callback)
            networkCallback = callback

        } catch (e: Exception) {
            // 失败则打开系统 Wi-Fi 设置
            openWifiSettings(context)
            onError(e.message ?: "Exception connecting Wi-Fi")
        }
    }

    /**
     * Android 10 以下接口老方法
     */
    private fun connectWifiLegacy(
        context: Context,
        ssid: String,
        password: String,
        encryption: String,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            // If the manager is null nothing is enabled, and netId later falls back to -1, which
            // sends the call to the error branch.
            if (wifiManager == null || !wifiManager.isWifiEnabled) {
                wifiManager?.isWifiEnabled = true
            }

            val config = WifiConfiguration().apply {
                // WifiConfiguration expects ASCII SSIDs in quotes, so MyNet is stored as "MyNet"
                // with the quotes included.
                SSID = "\"$ssid\""
                if (encryption.startsWith("WEP")) {
                    // The WEP key is quoted as ASCII text, placed in slot 0 and used as the
                    // transmit key, with no key management and the WEP40 group cipher.
                    wepKeys[0] = "\"$password\""
                    wepTxKeyIndex = 0
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                    allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                } else if (encryption.startsWith("NOPASS") || password.isEmpty()) {
                    // NOPASS, or any type with an empty password, produces an open configuration.
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                } else {
                    // A quoted PSK marks the password as an ASCII passphrase for WPA_PSK.
                    preSharedKey = "\"$password\""
                    allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                }
            }

            // -1 covers both a null manager and a failed addNetwork.
            val netId = wifiManager?.addNetwork(config) ?: -1
            if (netId != -1) {
                // The order matters: drop the current link, enable the new id with disableOthers
                // set to true, then reconnect; onSuccess fires as soon as these calls are issued,
                // not after association.
                wifiManager?.disconnect()
                wifiManager?.enableNetwork(netId, true)
                wifiManager?.reconnect()
                onSuccess()
            } else {
                openWifiSettings(context)
                onError("Could not add Wi-Fi configuration")
            }

        } catch (e: Exception) {
            openWifiSettings(context)
            onError(e.message ?: "Legacy Wi-Fi error")
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen, and any exception is
     * swallowed so this fallback never throws into the callers' error paths.
     */
    fun openWifiSettings(context: Context) {
        try {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (_: Exception) { }
    }
}
