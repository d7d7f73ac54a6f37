/*
 * Base of framework screens that set their own Compose content: the shared activity behaviour of
 * AGBaseActivity (theme and bars, loading dialog, scan results, language changes).
 */
package com.norbelia.total.activity

import com.norbelia.total.activity.base.AGBaseActivity

open class AGBaseComposeActivity : AGBaseActivity()
