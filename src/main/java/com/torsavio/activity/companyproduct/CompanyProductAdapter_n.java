/*
 * Shows a list of Product records as rows and highlights one row chosen through setSelectedItem.
 * getView inflates a row or reuses a recycled one, keeping its child views in a ViewHolder stored
 * as the row's tag. It then fills the texts, asks the shared ImageLoader for the logo, and applies
 * the highlighted or plain colours according to the selected map. Nothing in this adapter calls
 * notifyDataSetChanged, so after setSelectedItem the owner must refresh the list before the
 * colours change.
 */
package com.torsavio.activity.companyproduct;

import android.app.Activity;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.Product;
import com.torsavio.util.product.Options;

import java.util.List;

public class CompanyProductAdapter_n extends BaseAdapter {

	/**
	 * Overwritten on every getView call, so it only refers to the row currently being bound.
	 */
	private ViewHolder holder;
	/**
	 * Held by reference, so getCount and getItem always read the caller's current list; a null
	 * list gives zero rows.
	 */
	public List<Product> mList;// 产品列表
	private LayoutInflater mInflater;// 视图容器
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	// 列表项是否被选中的标记集合
	SparseBooleanArray selected;
	// 用于记录上一次选择的位置
	int old = -1;

	public CompanyProductAdapter_n(Activity context, List<Product> list) {
		mList = list;
		mInflater = LayoutInflater.from(context);
		options = Options.getListOptions();
		selected = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Product getItem(int position) {
		// Returns null for a null or empty list; otherwise the position must lie within
		// 0..getCount()-1.
		return mList == null || mList.size() == 0 ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so the views are looked up once
		// and cached in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.list_item_companyproduct2, null);
			holder.prolistitem = (RelativeLayout) convertView
					.findViewById(R.id.prolistitem);
			holder.best_image = (ImageView) convertView.findViewById(R.id.best);
			holder.product_name = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.text_best = (TextView) convertView
					.findViewById(R.id.text_best);
			holder.text_guige = (TextView) convertView
					.findViewById(R.id.text_guige);
			holder.company_name = (TextView) convertView
					.findViewById(R.id.text_companyname);
			holder.product_image = (ImageView) convertView
					.findViewById(R.id.product_image);
			holder.product_id = (TextView) convertView
					.findViewById(R.id.product_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product bean = getItem(position);
		holder.product_name.setText(bean.getName());
		holder.text_best.setText(bean.getPraise());
		holder.text_guige.setText("规格：" + bean.getSpecification());
		// The maker's name comes from the global HttpConstant.currentInfo, so every row shows the
		// same company whatever the product.
		holder.company_name.setText("生产厂家：" + HttpConstant.currentInfo.getName());
		holder.product_id.setText(bean.getProductID());
		// Requested on every bind so that a recycled row gets this product's logo instead of the
		// one it showed before.
		imageLoader.displayImage(bean.getLogo(), holder.product_image, options);
		holder.product_image.setScaleType(ImageView.ScaleType.FIT_XY);
		
		// Both branches set every colour and background, because a recycled row may still carry
		// the other state's look.
		if (selected.get(position)) {
			// 文本背景改为深蓝，增强点击的视觉效果
			holder.prolistitem.setBackgroundResource(R.color.new_blue);
			holder.product_name.setTextColor(Color.parseColor("#ffff00"));
			holder.text_guige.setTextColor(Color.parseColor("#ffffff"));
			holder.company_name.setTextColor(Color.parseColor("#ffffff"));
			holder.text_best.setTextColor(Color.parseColor("#ffffff"));
			holder.best_image.setBackgroundResource(R.drawable.good2);
		} else {
			// 文本还原为之前的颜色
			holder.prolistitem.setBackgroundResource(R.color.white);
			holder.product_name.setTextColor(Color.parseColor("#1b96d1"));
			holder.text_guige.setTextColor(Color.parseColor("#000000"));
			holder.company_name.setTextColor(Color.parseColor("#666666"));
			holder.text_best.setTextColor(Color.parseColor("#666666"));
			holder.best_image.setBackgroundResource(R.drawable.good);
		}
		return convertView;
	}

	/**
	 * 是否需要取消上一次选中项
	 */
	boolean isSingle = true;

	/**
	 * Example: with old at -1, choosing 3 gives {3:true} and old 3; choosing 5 next gives
	 * {3:false, 5:true} and old 5.
	 */
	public void setSelectedItem(int selecteditem) {
		// 单选
		isSingle = old != -1;
		// 如果是单选功能，则先取消前面项的勾选效果
		if (isSingle) {
			// Skipped on the first call so that no -1 key is written.
			selected.put(old, false);
		}
		// 获取最新点击的项，并记录状态为已勾选
		selected.put(selecteditem, true);
		// 记录当前点击项(旧值)
		old = selecteditem;
	}

	/**
	 * Holds the child views found once when a row is inflated, so rebinding does no findViewById
	 * lookups.
	 */
	private class ViewHolder {
		ImageView product_image;
		ImageView best_image;
		TextView product_name;
		TextView text_guige;
		TextView company_name;
		TextView text_best;
		TextView product_id;
		RelativeLayout prolistitem;
	}

}
