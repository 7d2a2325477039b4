/*
 * Shows one product message received as a Serializable "ProductMessage" extra: publisher, content,
 * time, product name, specification and both logos. The return button finishes with RESULT_OK and
 * hands back the "update" flag the activity was started with. Tapping the product block opens that
 * product's detail page for the current company.
 */
package com.torsavio.activity.companyinstall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.activity.companyproduct.CompanyProductDesActivity_n;
import com.torsavio.entity.HttpConstant;
import com.torsavio.entity.ProductMessage;
import com.torsavio.util.product.Options;
import com.torsavio.xmpp.ActivitySupport;

/**
 * 消息详情
 */
public class MessageDescActivity_n extends ActivitySupport implements
		View.OnClickListener {
	private ProductMessage message;

	private Button button_return;
	private ImageView publisherImage;
	private TextView publisherName;
	private TextView Content;
	private TextView publisherDate;
	private ImageView productImage;
	private TextView product_guige;
	private TextView productName;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private RelativeLayout layout_product;
	private boolean update ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_message_desc);
		initView();
		setListener();
	}

	private void initView() {
		button_return = (Button) findViewById(R.id.button_return);
		publisherImage = (ImageView) findViewById(R.id.publisherImage);
		publisherName = (TextView) findViewById(R.id.publisherName);
		Content = (TextView) findViewById(R.id.Content);
		productImage = (ImageView) findViewById(R.id.productImage);
		productName = (TextView) findViewById(R.id.productName);
		product_guige = (TextView) findViewById(R.id.product_guige);
		publisherDate = (TextView) findViewById(R.id.publisherDate);
		layout_product = (RelativeLayout) findViewById(R.id.layout_product);
		options = Options.getListOptions();
		// update is only read here, so the caller gets back the value it passed in.
		update = this.getIntent().getBooleanExtra("update", false);
		// The intent must carry this extra, because every view below is filled from it.
		message = (ProductMessage) getIntent().getSerializableExtra(
				"ProductMessage");
		publisherName.setText(message.getPublisherName());
		Content.setText(message.getContent());
		productName.setText(message.getProductName());
		product_guige.setText("规格："+message.getSpecification());
		publisherDate.setText(message.getPublishTime());
		// Logos that are null or empty are not requested, so those image views keep their layout
		// defaults.
		if (message.getPublisherLogo() != null
				&& !"".equals(message.getPublisherLogo())) {
			imageLoader.displayImage(message.getPublisherLogo(),
					publisherImage, options);
		}
		if (message.getProductLogo() != null
				&& !"".equals(message.getProductLogo())) {
			imageLoader.displayImage(message.getProductLogo(),
					productImage, options);
		}
	}

	private void setListener() {
		button_return.setOnClickListener(this);
		layout_product.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			// The launching intent is reused as result data, so the caller also gets back its own
			// extras alongside update.
			Intent intent = getIntent();
			intent.putExtra("update", update);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.layout_product:
			Intent intent1 = new Intent(this,CompanyProductDesActivity_n.class);
            // The company id comes from the shared HttpConstant.currentInfo, not from the message;
            // only the product id comes from the message.
            intent1.putExtra("companyID", HttpConstant.currentInfo.getCompanyId());
            intent1.putExtra("productID", message.getProductID());
            intent1.putExtra("showName",false);
            startActivityForResult(intent1, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Releases the view, message and loader references as the activity is destroyed; nothing
		// here uses them after this point.
		button_return = null;
		publisherImage = null;
		publisherName = null;
		Content = null;
		productImage = null;
		productName = null;
		product_guige = null;
		publisherDate = null;
		message = null;
		imageLoader = null;
		options = null;
		layout_product = null;
		super.onDestroy();
	}

}
