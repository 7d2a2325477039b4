/*
 * Shows one submission passed in the Intent: its title, publisher, the date part of PublishDate,
 * its text and a swipeable picture gallery. initView finds the views and calls setDesc, which
 * fills in the text and calls setPOSTER. setPOSTER builds one ViewPager page and one indicator dot
 * per picture URL. ImagePageChangeListener keeps the current page's dot marked as selected, using
 * the imageViews array that setPOSTER fills.
 */
package com.torsavio.activity.submission;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.adapter.MovingNewsAdapter_n;
import com.torsavio.entity.Submission;
import com.torsavio.util.product.Options;
import com.torsavio.utils.CustomProgressDialog;
import com.torsavio.xmpp.ActivitySupport;

import java.util.ArrayList;

/**
 * 爆料详情
 * 
 */
public class SubmissionDesActivity_n extends ActivitySupport implements View.OnClickListener {
	private TextView title;
	private TextView publisher;
	private TextView date;
	private TextView content;
	private Button button_return;
	private Submission subdes;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private CustomProgressDialog dialog;
	private ViewPager viewPager; // 图片展示
	private ArrayList<View> imagePageViews; // 页卡视图集合
	private MovingNewsAdapter_n adapter;
	private LinearLayout imageCircleView; // 图片圆点
	private ImageView[] imageViews; // 图片集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submissiondes);
		initView();
		setListener();
	}

	private void initView() {
		dialog = CustomProgressDialog.createDialog(context);
		dialog.setMessage("正在加载中...");
		dialog.show();
		button_return = (Button) findViewById(R.id.button_return);
		viewPager = (ViewPager) findViewById(R.id.moveNews_viewpager);
		imageCircleView = (LinearLayout) findViewById(R.id.layout_circle_images);
		title = (TextView) findViewById(R.id.title);
		publisher = (TextView) findViewById(R.id.publisher);
		date = (TextView) findViewById(R.id.date);
		content = (TextView) findViewById(R.id.content);
		options=Options.getListOptions();	
		setDesc();
	}
	/**
	 * 设置详细信息
	 */
	private void setDesc(){
		
		subdes=(Submission)getIntent().getSerializableExtra("Submission");
		title.setText(subdes.getTitle());
		publisher.setText("爆料人："+subdes.getPublisher());
		// Keeps the first ten characters of PublishDate; a shorter string throws
		// StringIndexOutOfBoundsException.
		date.setText(subdes.getPublishDate().substring(0, 10));
		content.setText(subdes.getContent());
		setPOSTER();
		dialog.dismiss();
	}
	
	/**
	 * 设置图片
	 */
	private void setPOSTER() {
		// Without pictures, no pages or dots are created and imageViews stays null, so the page
		// listener is never attached.
		if (subdes.getPictures() == null
				|| subdes.getPictures().size() <= 0) {
			return;
		}

		imagePageViews = new ArrayList<View>(subdes.getPictures().size());
		// imageViews must be allocated before the loop, because getCircleImageLayout writes into
		// it by index.
		imageViews = new ImageView[subdes.getPictures().size()];

		for (int i = 0; i < subdes.getPictures().size(); i++) {
			// 将图片装入View视图
			String imageURL = subdes.getPictures().get(i).toString();
			View view = getImageView(imageURL, context);
			imagePageViews.add(view);

			// 设置图片圆点
			ImageView imgCircle = getCircleImageLayout(i);
			imageViews[i] = imgCircle;
			// Each dot is 10 by 10 pixels inside a wrapper padded by 10 pixels on the left and
			// right.
			View imageView = getLinearLayout(imgCircle, 10, 10);

			imageCircleView.addView(imageView);
		}

		// 设置Adapter
		adapter = new MovingNewsAdapter_n(imagePageViews);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ImagePageChangeListener());
	}

	/**
	 * 创建第 i 张图片对应的圆点，第一张为选中状态
	 * 
	 * @param i
	 *            图片序号
	 * @return 圆点视图
	 */
	public ImageView getCircleImageLayout(int i) {
		// Stores the dot in imageViews itself, so imageViews must have more than i slots. Dot 0
		// starts selected to match the first page the ViewPager shows.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
		imageViews[i] = imageView;

		if (i == 0) {
			imageViews[i].setBackgroundResource(R.drawable.dot_selected);
		} else {
			imageViews[i].setBackgroundResource(R.drawable.dot_none);
		}
		return imageViews[i];
	}

	/**
	 * 将视图包装进带左右间距的 LinearLayout
	 * 
	 * @param view
	 *            被包装的视图
	 * @param width
	 *            宽度
	 * @param height
	 *            高度
	 * @return 包装后的布局
	 */
	public View getLinearLayout(View view, int width, int height) {
		LinearLayout linearLayout = new LinearLayout(context);
		// The given width and height are raw pixel sizes, since LayoutParams takes them
		// unconverted.
		LinearLayout.LayoutParams linearlLayoutParams = new LinearLayout.LayoutParams(width, height, 1.0f);
		linearLayout.setPadding(10, 0, 10, 0);
		linearLayout.addView(view, linearlLayoutParams);
		return linearLayout;
	}

	private View getImageView(String imageURL, Context context) {
		LinearLayout imageLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams imageLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		ImageView iv = new ImageView(context);
		iv.setLayoutParams(imageLinearLayoutParams);
		// FIT_XY stretches the picture to fill the page regardless of aspect ratio. displayImage
		// fills the view asynchronously using the options from Options.getListOptions.
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(imageURL, iv, options);
		imageLinearLayout.addView(iv, imageLinearLayoutParams);
		return imageLinearLayout;
	}
	
	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Every dot except the one at position ends with dot_none. For example, with three
			// pictures and position 2, dots 0 and 1 are cleared and dot 2 is selected.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.dot_selected);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}

	private void setListener() {
		button_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_return:
			// Returns RESULT_OK with the Intent that started this screen, so a caller using
			// startActivityForResult gets its own extras back.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		this.title = null;
		this.publisher = null;
		this.date = null;
		this.content = null;
		this.button_return = null;
		this.subdes = null;
		this.imageLoader = null;
		this.options = null;
		this.dialog = null;
		this.viewPager = null;
		this.imagePageViews = null;
		this.adapter = null;
		this.imageViews = null;
		this.imageCircleView = null;
		super.onDestroy();
	}
}
