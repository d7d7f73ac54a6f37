/*
 * Base of Compose screens that set their content themselves: the shared behaviour of BaseActivity.
 */
package com.norbelia.total.activity

open class BaseComposeActivity : BaseActivity()
