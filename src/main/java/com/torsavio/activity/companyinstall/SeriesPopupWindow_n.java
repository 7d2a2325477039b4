/*
 * Series picker popup that only supplies its layout and 26 item ids to SeriesPopupWindow2_n, which
 * does the rest. The ids run from tv_0 for SD1001 to tv_25 for SD1026, in that order, and item
 * clicks go to the listener the caller passes in.
 */
package com.torsavio.activity.companyinstall;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.torsavio.activity.R;

/**
 * 产品系列选择：26个面料系列（SD1001..SD1026 的顺序），点击交给调用者的监听；其余同 SeriesPopupWindow2_n
 */
public class SeriesPopupWindow_n extends SeriesPopupWindow2_n {

	public SeriesPopupWindow_n(Activity context, View.OnClickListener itemsOnClick, ImageView iv) {
		super(context, itemsOnClick, iv, R.layout.series_popup, new int[] { R.id.tv_0, R.id.tv_1, R.id.tv_2,
				R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9, R.id.tv_10, R.id.tv_11,
				R.id.tv_12, R.id.tv_13, R.id.tv_14, R.id.tv_15, R.id.tv_16, R.id.tv_17, R.id.tv_18, R.id.tv_19,
				R.id.tv_20, R.id.tv_21, R.id.tv_22, R.id.tv_23, R.id.tv_24, R.id.tv_25 });
	}
}
