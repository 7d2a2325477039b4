/*
 * Shows a read-only company profile taken from HttpConstant.currentInfo, which must already be set
 * before this screen opens. onCreate binds the text and image views, and setView fills them once
 * from that object.
 */
package com.torsavio.activity.companyinfo;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.entity.CompanyInfo;
import com.torsavio.entity.HttpConstant;
import com.torsavio.util.product.Options;
import com.torsavio.xmpp.ActivitySupport;

//公司信息标签（访客只读）：显示 HttpConstant.currentInfo 的名称、标志、行业、电话、邮箱、地址和简介
public class CompanyInformationActivity_n extends ActivitySupport {

	private TextView text_name;
	private TextView text_industry;
	private TextView text_phone;
	private TextView text_email;
	private TextView text_address;
	private TextView text_desc;
	private ImageView head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_information);
		text_name = (TextView) findViewById(R.id.text_name);
		text_industry = (TextView) findViewById(R.id.text_industry);
		text_phone = (TextView) findViewById(R.id.text_phone);
		text_email = (TextView) findViewById(R.id.text_email);
		text_address = (TextView) findViewById(R.id.text_address);
		text_desc = (TextView) findViewById(R.id.text_desc);
		head = (ImageView) findViewById(R.id.user_head);
		setView();
	}

	private void setView() {
		// Read once at creation, so later changes to currentInfo are not shown until the screen is
		// created again.
		CompanyInfo info = HttpConstant.currentInfo;
		text_name.setText(info.getName());
		text_industry.setText(info.getIndustry());
		text_phone.setText(info.getTelephone());
		text_email.setText(info.getEmail());
		text_address.setText(info.getAddress());
		text_desc.setText(info.getIntroduction());
		// A logo bitmap already held in memory takes priority; otherwise the logo address is
		// loaded through ImageLoader with the list display options.
		if (info.getLogo_bitmap() != null) {
			head.setImageBitmap(info.getLogo_bitmap());
		} else {
			ImageLoader.getInstance().displayImage(info.getLogo(), head, Options.getListOptions());
		}
	}

	@Override
	public void onDestroy() {
		// The view references are dropped before the superclass teardown so the finished screen no
		// longer reaches its views through these fields.
		text_name = null;
		text_industry = null;
		text_phone = null;
		text_email = null;
		text_address = null;
		text_desc = null;
		head = null;
		super.onDestroy();
	}
}
