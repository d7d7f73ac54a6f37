/*
 * Holds a preset's name together with its description text.
 */
package com.norbelia.total.activity

data class RolePreset(
    val name: String,
    val description: String,
)
