package com.galsato.tools;

import android.widget.PopupWindow;

/**
 * 退出弹窗. HomePageActivity only declares it and dismisses it.
 */
public class ExitPopupWindow extends PopupWindow {
}
