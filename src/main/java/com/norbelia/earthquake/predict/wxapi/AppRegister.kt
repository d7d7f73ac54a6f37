/*
 * Subclasses AGAppRegister without adding anything, so all of its behaviour comes from that base
 * class.
 */
package com.norbelia.earthquake.predict.wxapi

import com.norbelia.total.activity.pay.AGAppRegister

class AppRegister: AGAppRegister()
