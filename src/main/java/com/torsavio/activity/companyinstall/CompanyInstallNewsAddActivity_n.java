/*
 * Adds a company news item by reusing the news edit screen, opened on a blank CompanyNews that is
 * switched straight into edit mode with the delete and publish controls hidden.
 */
package com.torsavio.activity.companyinstall;

import android.os.Bundle;
import android.view.View;

import com.torsavio.activity.R;
import com.torsavio.entity.CompanyNews;

/**
 * 添加企业新闻：沿用新闻编辑界面，以一条空白新闻直接进入编辑状态，提交时发布新新闻
 */
public class CompanyInstallNewsAddActivity_n extends CompanyInstallNewsEditeActivity_n {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Put before super.onCreate so the inherited setup finds a blank news item under
		// "CompanyNews".
		getIntent().putExtra("CompanyNews", new CompanyNews());
		super.onCreate(savedInstanceState);
		// Clicked after super.onCreate, once the views exist.
		findViewById(R.id.edite_button).performClick();
		findViewById(R.id.button_delete).setVisibility(View.GONE);
		findViewById(R.id.newsPublish).setVisibility(View.GONE);
	}
}
