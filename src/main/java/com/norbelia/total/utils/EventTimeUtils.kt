/*
 * Gates callbacks on state saved in MMKV. afterOneDay stores the time of its first call and runs
 * the callback on every call made more than 86,400,000 ms (24 hours) later. onlyOneTime sets its
 * flag only after run returns, so a callback that throws runs again next time.
 */
package com.norbelia.total.utils

import com.tencent.mmkv.MMKV

object EventTimeUtils {
    fun afterOneDay(run: () -> Unit) {
        val lastRunTime = System.currentTimeMillis()
        if (MMKV.defaultMMKV().decodeLong("afterOneDay", 0) == 0L) {
            MMKV.defaultMMKV().putLong("afterOneDay", lastRunTime)
        }

        if (System.currentTimeMillis() - MMKV.defaultMMKV()
                .decodeLong("afterOneDay", System.currentTimeMillis()) > 24 * 60 * 60 * 1000
        ) {
            run()
        }
    }

    fun onlyOneTime(run: () -> Unit) {
        if (MMKV.defaultMMKV().decodeBool("only_one_time_has_run", false) == false) {
            run()
            MMKV.defaultMMKV().encode("only_one_time_has_run", true)
        }
    }

}
