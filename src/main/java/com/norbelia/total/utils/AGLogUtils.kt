/*
 * AGLogUtils is the log helper under another name: its e and i calls go to LL.
 */
package com.norbelia.total.utils

typealias AGLogUtils = LL
