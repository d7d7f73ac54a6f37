/*
 * Kinds of unlocking a paid function.
 */
package com.norbelia.total.bean

enum class VipType {
    VIP,
    INTEGRAL,
    AD
}
