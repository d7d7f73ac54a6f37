/*
 * EventBus event posted when the user signs out.
 */
package com.norbelia.total.bean

class SignOut
