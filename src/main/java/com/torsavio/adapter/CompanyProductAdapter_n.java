/*
 * Binds a list of CompanyProduct entities to list rows. Each row shows the name, specification,
 * density, width, weight and praise count as text, and the logo is loaded through
 * ImageLoaderHelper. The constructor prepares the inflater, the image helper and one raw-resource
 * stream that every image load receives. getView reuses recycled rows through a ViewHolder stored
 * in each row's tag.
 */
package com.torsavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavio.activity.R;
import com.torsavio.entity.CompanyProduct;
import com.torsavio.utils.ImageLoaderHelper;

import java.io.InputStream;
import java.util.List;

public class CompanyProductAdapter_n extends BaseAdapter{
	/**
	 * Shared across calls and reassigned on every getView, so it only means the row currently
	 * being bound.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	private List<CompanyProduct> companylist;
	private ImageLoaderHelper helper;
	private InputStream input;
	
	public CompanyProductAdapter_n(Context context, List<CompanyProduct> list) {
		this.inflater = LayoutInflater.from(context);
		this.companylist = list;			
		helper=new ImageLoaderHelper(context);		
		// Opened once here, and this same stream object is passed to every DisplayImage call for
		// every row.
		input=context.getResources().openRawResource(R.drawable.user_head2);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return companylist==null?0:companylist.size();
	}

	@Override
	public CompanyProduct getItem(int position) {
		return companylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		// A new row is inflated only when there is nothing to recycle, and its child views are
		// looked up once and cached in the tag. A recycled row reuses its cached holder, so every
		// field below must be set again to overwrite the previous item's values.
		if (convertView == null) {
			holder = new ViewHolder();						
			convertView = inflater.inflate(R.layout.list_item_companyproduct, null);
			holder.product_image=(ImageView) convertView.findViewById(R.id.product_image);			
			holder.product_name=(TextView) convertView.findViewById(R.id.product_name);
			holder.product_guige=(TextView) convertView.findViewById(R.id.product_guige);
			holder.product_midu=(TextView) convertView.findViewById(R.id.product_midu);
			holder.product_menfu=(TextView) convertView.findViewById(R.id.product_menfu);
			holder.product_kezho=(TextView) convertView.findViewById(R.id.product_kezho);
			holder.text_best=(TextView) convertView.findViewById(R.id.text_best);
			convertView.setTag(holder);
		} else {                                   
			holder = (ViewHolder) convertView.getTag();
		}
		CompanyProduct mCompanyProduct = getItem(position);
		holder.product_name.setText(mCompanyProduct.getName());
		holder.product_guige.setText(mCompanyProduct.getSpecification());
		holder.product_midu.setText(mCompanyProduct.getDensity());
		holder.product_menfu.setText(mCompanyProduct.getWidth());
		holder.product_kezho.setText(mCompanyProduct.getWeight());
		holder.text_best.setText(mCompanyProduct.getPraiseNumber());		
		// The third and fourth arguments are the same for every row; only the logo URL and target
		// view change.
		helper.DisplayImage(mCompanyProduct.getLogo(), holder.product_image,1,input);		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView product_image;
		TextView product_name;
		TextView product_guige;
		TextView product_midu;
		TextView product_menfu;
		TextView product_kezho;
		TextView text_best;
	}
	
}
