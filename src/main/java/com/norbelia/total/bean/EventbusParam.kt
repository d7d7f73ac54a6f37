/*
 * EventBus events of the framework.
 */
package com.norbelia.total.bean

object EventbusParam {
    /** Posted when the UI language changes. */
    class LanguageChanged
}
