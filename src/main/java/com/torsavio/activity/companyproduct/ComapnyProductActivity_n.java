/*
 * Reuses the product library's series pager for one company's products. It changes the title and
 * its colour, hides search, and makes every page a CompanyProductFragment_n for the company in
 * HttpConstant.currentInfo.
 */
package com.torsavio.activity.companyproduct;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torsavio.activity.R;
import com.torsavio.activity.product.ProductStoreActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.fragment.CompanyProductFragment_n;

//公司产品标签：与产品库同样按系列分页，每页是当前公司的 CompanyProductFragment_n，没有搜索
public class ComapnyProductActivity_n extends ProductStoreActivity_n {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These views are bound by super.onCreate, so they can only be changed after it returns.
		product_title.setText("企业产品");
		product_search.setVisibility(View.GONE);
		findViewById(R.id.product_title_layout).setBackgroundColor(Color.parseColor("#cf2555"));
	}

	@Override
	protected Fragment newPage(Bundle args) {
		// The superclass attaches args to the returned fragment after this call, so the added
		// company id reaches every page; HttpConstant.currentInfo must be set before this screen
		// opens.
		args.putString("companyId", HttpConstant.currentInfo.getCompanyId());
		return new CompanyProductFragment_n();
	}
}
