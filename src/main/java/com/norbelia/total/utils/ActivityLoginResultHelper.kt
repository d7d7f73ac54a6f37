/*
 * Wraps one activity-result launcher: the constructor registers it on the given activity, launch
 * starts an Intent, and each returned result goes to handleActivityResult.
 */
package com.norbelia.total.utils

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class ActivityLoginResultHelper(activity: ComponentActivity) {

    // 在构造函数中注册 ActivityResultLauncher
    val launcher: ActivityResultLauncher<Intent> = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleActivityResult(result)
    }

    // 启动 Activity
    fun launch(intent: Intent) {
        launcher.launch(intent)
    }

    companion object{

        // 读取返回结果中的数据，目前不做其他处理
        private fun handleActivityResult(result: ActivityResult) {
            result.data
        }
    }
}
