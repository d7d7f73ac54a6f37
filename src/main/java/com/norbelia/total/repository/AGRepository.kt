/*
 * Fetches app configuration from AGApi: this app's network parameters, the market URL, the
 * parameters for another package name, the package mappings and the full list of package names.
 * Every method is a single suspend call that returns the server response as is.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.AGPackageNames
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.AppPackageMapping
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.interfacee.net.AGApi
import javax.inject.Inject

class AGRepository @Inject constructor(
    private val myAPi: AGApi
) {
    /**
     * 获取网络参数
     */
    suspend fun getNetWorkParams(): NetDataResponse<AdminParams> {
        // getNetWorkParams only renames the API's netWorkParams call and adds nothing to it.
        return myAPi.netWorkParams()
    }

    /**
     * 应用市场地址。
     */
    suspend fun getMarketUrl(): NetDataResponse<String> {
        return myAPi.getMarketUrl()
    }

    /**
     * 根据包名获取网络参数
     */
    suspend fun networkOtherParams(packageName: String): NetDataResponse<AdminParams> {
        return myAPi.networkOtherParams(packageName)
    }


    /**
     * 获取包名映射
     */
    suspend fun packageMappings(): NetDataResponse<AppPackageMapping> {
        return myAPi.packageMappings()
    }


    /**
     * 获取所有的包名
     */
    suspend fun getAllPackAgeNames(): NetDataResponse<List<AGPackageNames>> {
        return myAPi.getAllPackAgeNames()
    }
}
