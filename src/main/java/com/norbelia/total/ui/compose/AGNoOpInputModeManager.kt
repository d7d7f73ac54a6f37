/*
 * Implements an input mode manager that is fixed in touch mode.
 */
package com.norbelia.total.ui.compose

import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager

/**
 * 默认的空实现，不处理输入模式相关逻辑。
 * - 固定返回 [InputMode.Touch]
 * - 拒绝所有输入模式切换请求
 */
internal object AGNoOpInputModeManager : InputModeManager {
    override val inputMode = InputMode.Touch
    /**
     * Returning false refuses the request, so inputMode never changes.
     */
    override fun requestInputMode(inputMode: InputMode) = false
}
