package com.torsavio.activity.product;

/**
 * Listener handed to SearchPopupWindow_n by the screen that opens it.
 */
public interface PopupListener_n {
}
