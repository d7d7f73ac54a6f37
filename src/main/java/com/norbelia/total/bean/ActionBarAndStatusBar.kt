/*
 * Lists the action-bar and status-bar styles a screen can select.
 */
package com.norbelia.total.bean

enum class ActionBarAndStatusBar {

    FullScreen,         //全屏
    NoActionBar,        //无actionbar
    ActionMainBar,      //有actionbar
    WhiteActionBar,     //白色的状态栏
    AppWhiteNoActionBar,//app白色的状态栏并隐藏actionbar
    AGAppBar,           //AG app的状态栏
    None,               //什么都不处理
    CommonBackBar       //通用返回栏

}
