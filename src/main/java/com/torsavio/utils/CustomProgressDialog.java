/*
 * Builds a dialog in code, with no layout file: a horizontal bar holding a spinning ProgressBar
 * and a white text on a dark translucent background. createDialog is a plain factory, and
 * setMessage returns the dialog so the text can be set in the same expression that creates it.
 */
package com.torsavio.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈进度条加一行提示文字
 */
public class CustomProgressDialog extends Dialog {
	private TextView message;

	public CustomProgressDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(30, 20, 30, 20);
		// #cc000000 is black with alpha 0xcc, so the bar lets a little of the screen show through.
		layout.setBackgroundColor(Color.parseColor("#cc000000"));
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setTextColor(Color.WHITE);
		message.setPadding(20, 0, 0, 0);
		layout.addView(message);
		setContentView(layout);
		// The window's own background is made transparent, so only the dark bar shows, not the
		// default dialog frame around it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the bar do not close the dialog; cancelability by the back key is left
		// unchanged.
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public CustomProgressDialog setMessage(String strMessage) {
		message.setText(strMessage);
		return this;
	}
}
