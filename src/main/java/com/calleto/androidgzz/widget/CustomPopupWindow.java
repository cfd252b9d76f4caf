/*
 * A PopupWindow subclass with no members, behaving exactly as PopupWindow.
 */
package com.calleto.androidgzz.widget;

import android.widget.PopupWindow;

public class CustomPopupWindow extends PopupWindow {

}
