/*
 * Tells the PIN dialog whether to set a new PIN or check the stored one.
 */
package com.norbelia.total.activity

enum class PinAction {
    CREATE,
    VERIFY
}
