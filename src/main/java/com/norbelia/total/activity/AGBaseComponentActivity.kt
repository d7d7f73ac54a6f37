/*
 * Base of framework screens built from components (pickers, uploads) that show a loading dialog
 * while they work: the shared activity behaviour of AGBaseActivity.
 */
package com.norbelia.total.activity

import com.norbelia.total.activity.base.AGBaseActivity

open class AGBaseComponentActivity : AGBaseActivity()
