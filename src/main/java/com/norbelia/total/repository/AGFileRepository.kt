/*
 * Forwards a remote path to AGFileApi and returns the API's delete result unchanged, with no local
 * bookkeeping.
 */
package com.norbelia.total.repository

import com.norbelia.total.bean.FileDeleteResponse
import com.norbelia.total.bean.NetDataResponse
import com.norbelia.total.interfacee.net.AGFileApi

import javax.inject.Inject

/**
 * 对象存储（文件）仓库：负责后端文件删除。
 */
class AGFileRepository @Inject constructor(
    private val fileApi: AGFileApi
) {
    /**
     * 删除对象存储文件。
     *
     * @param path 远程文件路径
     */
    suspend fun deleteFile(path: String): NetDataResponse<FileDeleteResponse> {
        return fileApi.deleteFile(path)
    }
}
