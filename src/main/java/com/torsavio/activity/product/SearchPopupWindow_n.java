/*
 * Shows a popup search form whose series field opens a scrolling picker dialog and whose other
 * fields take free text for name, specification and width. Picker moves update tentative pic_
 * values, and only the dialog's OK button copies them into the confirmed real_ values shown in the
 * field. The confirm button starts ProductSearchActivity_n with the confirmed series ID and each
 * non-empty text field as Intent extras, while reset returns the form to the all-series default.
 */
package com.torsavio.activity.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.torsavio.activity.R;
import com.torsavio.utils.PickerView;

import java.util.ArrayList;
import java.util.List;

public class SearchPopupWindow_n extends PopupWindow implements View.OnClickListener {
	private View mMenuView;
	private Activity mActivity;
	private EditText edite_xilie,edite_pinming,edite_guige,edite_menfu;
	private Button right;
	private Button reset;
	private LinearLayout pop;
	/**
	 * seriesNames and seriesIds are parallel arrays, so position j of one names the series whose
	 * ID sits at position j of the other. Position 1 is the all-series entry, whose ID is All.
	 */
	private String[] seriesNames = {"棉锦","全部", "涤塔夫", "轻盈纺", "春亚纺", "尼丝纺", "塔丝隆", "麂皮绒", "桃皮绒", "水洗绒",
			"牛津布", "阳离子", "色丁", "人丝", "高丝宝 ", "顺纡绉", "色织", "灯芯绒", "涤锦棉", "涤棉", "金属丝面料", "导电布",
			"欧根纱/柯根", "雪纺", "花瑶", "锦涤纺", "锦棉" };
	private String[] seriesIds = {"SD1026","All","SD1001","SD1002","SD1003","SD1004","SD1005","SD1006","SD1007","SD1008","SD1009",
			"SD1010","SD1011","SD1012","SD1013","SD1014","SD1015","SD1016","SD1017","SD1018","SD1019","SD1020",
			"SD1021","SD1022","SD1023","SD1024","SD1025"};
	private List<String> series_list;
	/**
	 * Confirmed picker position, kept in step with real_xilie_id, and used to seed the picker each
	 * time the dialog opens.
	 */
	private   int real_xilie_index=1;//初始值为1
	private String pic_xilie_id="All";//初始值为All
	private String pic_xilie_name="全部";//初始值为全部
	/**
	 * Tentative position while the dialog is open; it is discarded on cancel.
	 */
	private  int pic_xilie_index=1;//初始值为1
	private String real_xilie_id="All";//初始值为All
	private String real_xilie_name="";
	private AlertDialog dialog2;
	
	public SearchPopupWindow_n(Activity context, PopupListener_n itemsOnClick) {
		super(context);
		mActivity = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.activity_product_moresearch2, null);
		initView();
		setListener();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimationFade);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#0e303f"));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

	}



	private void initView() {
		edite_xilie = (EditText) mMenuView.findViewById(R.id.edite_xilie);
		edite_pinming = (EditText) mMenuView.findViewById(R.id.edite_pinming);
		edite_guige = (EditText) mMenuView.findViewById(R.id.edite_guige);
		edite_menfu = (EditText) mMenuView.findViewById(R.id.edite_menfu);
		reset = (Button) mMenuView.findViewById(R.id.reset);
		right = (Button) mMenuView.findViewById(R.id.right);
		pop = (LinearLayout) mMenuView.findViewById(R.id.pop);

		// The picker takes a List, so the names are copied in array order, which keeps each
		// position aligned with seriesIds.
		series_list = new ArrayList<String>();
		for (int i = 0; i < seriesNames.length; i++) {
			series_list.add(seriesNames[i]);
		}

	}

	private void setListener() {
		reset.setOnClickListener(this);

		edite_xilie.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disables the field and hides the keyboard so no text can be typed into it while
				// the dialog is open; every way out of the dialog enables it again.
				edite_xilie.setEnabled(false);
				InputMethodManager imm = (InputMethodManager) SearchPopupWindow_n.this.mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				// 加载XML布局文件
				View view = LayoutInflater.from(SearchPopupWindow_n.this.mActivity).inflate(R.layout.pickerview,
						null);
				PickerView pickerView = (PickerView) view.findViewById(R.id.minute_pv);
				// Tentative values restart from the confirmed choice, so pressing OK without
				// scrolling keeps the current series.
				pic_xilie_index = real_xilie_index; pic_xilie_id = real_xilie_id; pic_xilie_name = seriesNames[real_xilie_index];
				pickerView.setData(SearchPopupWindow_n.this.series_list,real_xilie_index);
				// 滑动选择面料系列
				pickerView.setSelected(edite_xilie.getText().toString());
				// 滑动界面监听
				pickerView.setOnSelectListener(new PickerView.onSelectListener() {
					@Override
					public void onSelect(String text,int i) {
						// Finds the ID by matching the shown name; picking 涤塔夫, for example, sets
						// index 2 and ID SD1001. If no name matches, index and ID keep their
						// earlier values while the name still changes.
						for (int j = 0; j < seriesNames.length; j++) {
							if (seriesNames[j].equals(text)) {
								pic_xilie_index = j;
								pic_xilie_id = seriesIds[j];
							}
						}
						pic_xilie_name = text;
					}
				});
				// show到界面上面
				dialog2 = new AlertDialog.Builder(SearchPopupWindow_n.this.mActivity).setTitle("产品系列")
						.setIcon(android.R.drawable.ic_dialog_info).setView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								// Only this button turns the tentative values into confirmed ones,
								// and the search later sends real_xilie_id.
								real_xilie_name = pic_xilie_name;
								real_xilie_id = pic_xilie_id;
								real_xilie_index = pic_xilie_index;
								edite_xilie.setText(real_xilie_name);
								edite_xilie.setEnabled(true);
								// 关闭弹出窗口
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								edite_xilie.setEnabled(true);
								// 关闭弹出窗口
								dialog.cancel();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								edite_xilie.setEnabled(true);
							}
						}).show();
				// Returning false leaves the touch unconsumed, so the view still receives the
				// event.
				return false;
			}
		});
		right.setOnClickListener(this);
		// Touching the form's background hides the keyboard, and returning false lets the touch
		// carry on to the views.
		pop.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) SearchPopupWindow_n.this.mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return false;
			}
		});
		
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// The search screen reads these extras in getSearchProductList, so a field left empty
			// adds no extra and therefore no filter.
			Intent intent_moresearch = new Intent(mActivity, ProductSearchActivity_n.class);
			intent_moresearch.putExtra("SeriesID", real_xilie_id);
			if (!"".equals(edite_pinming.getText().toString()) && edite_pinming.getText().toString() != null) {
				intent_moresearch.putExtra("Name", edite_pinming.getText().toString());
			}
			if (!"".equals(edite_guige.getText().toString()) && edite_guige.getText().toString() != null) {
				intent_moresearch.putExtra("Specification", edite_guige.getText().toString());
			}
			if (!"".equals(edite_menfu.getText().toString()) && edite_menfu.getText().toString() != null) {
				intent_moresearch.putExtra("Width", edite_menfu.getText().toString());
			}
			mActivity.startActivity(intent_moresearch);
			break;
		case R.id.reset:
			// Restores the confirmed defaults.
			edite_xilie.setText("全部");
			// ID and index are reset together so that the next time the picker opens it starts on
			// 全部.
			real_xilie_id = "All";
			real_xilie_index = 1;
			edite_pinming.setText("");
			edite_guige.setText("");
			edite_menfu.setText("");
			break;
		default:
			break;
		}

	}

}
