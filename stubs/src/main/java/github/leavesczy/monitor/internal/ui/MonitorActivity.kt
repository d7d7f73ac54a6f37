/*
 * Stand-in for Monitor's viewer (github.leavesczy.monitor.internal.ui.MonitorActivity), which no
 * registry here serves: a plain list of the requests that MonitorInterceptor recorded, newest first,
 * each as "code method URL".
 */
package github.leavesczy.monitor.internal.ui

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import github.leavesczy.monitor.MonitorInterceptor

class MonitorActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ListView(this).apply {
            adapter = ArrayAdapter(this@MonitorActivity, android.R.layout.simple_list_item_1, MonitorInterceptor.records.reversed())
        })
    }
}
