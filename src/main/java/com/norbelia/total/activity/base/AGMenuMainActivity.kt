/*
 * A main-screen activity with the ActionMainBar style whose options menu is built, prepared and
 * handled by AnGuo. Sign-in and sign-out events and every resume invalidate the menu, so
 * onPrepareOptionsMenu runs again and the menu shows the current account state.
 */
package com.norbelia.total.activity.base

import android.view.Menu
import android.view.MenuItem

import com.norbelia.total.AnGuo
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.SignOut

import org.greenrobot.eventbus.Subscribe

open class AGMenuMainActivity : AGBaseMainActivity() {

    override val actionBarAndStatusBar: ActionBarAndStatusBar
        get() = ActionBarAndStatusBar.ActionMainBar

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        AnGuo.onCreateOptionsMenu(this, menu)
        return true
    }

    @Subscribe
    fun onSignInMenuEvent(user: AGV2UserInfo) {
        // Invalidating makes the framework call onPrepareOptionsMenu again, so AnGuo can update
        // the menu after a sign-in.
        invalidateOptionsMenu()
    }

    @Subscribe
    fun onSignOutMenuEvent(signOut: SignOut) {
        invalidateOptionsMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        AnGuo.onOptionsItemSelected(item, this)
        return false
    }


    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        AnGuo.onPrepareOptionsMenu(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // 刷新 invalidateOptionsMenu
        invalidateOptionsMenu()

    }

}
