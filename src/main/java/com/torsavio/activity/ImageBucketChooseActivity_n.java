/*
 * Lists the device's image albums from ImageFetcher and lets the user open one to pick photos in
 * ImageChooseActivity_n. Tapping an album marks it as the only selected one. It then passes on
 * that album's images, its name, the remaining image quota and the title and content text, using
 * request code 4. Whatever comes back is copied onto this activity's own launching intent and
 * returned with result code 3, while the cancel action returns result code 6.
 */
package com.torsavio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsavio.adapter.ImageBucketAdapter_n;
import com.torsavio.entity.CustomConstants;
import com.torsavio.entity.ImageBucket;
import com.torsavio.images.ImageFetcher;
import com.torsavio.xmpp.ActivitySupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择界面
 */
public class ImageBucketChooseActivity_n extends ActivitySupport
{

	private ImageFetcher mHelper;
	private List<ImageBucket> mDataList = new ArrayList<ImageBucket>();
	private ListView mListView;
	private ImageBucketAdapter_n mAdapter;
	/**
	 * Codes shared with the callers: 3 is sent back after a pick, 4 is the request code for the
	 * image grid, and 6 is sent on cancel.
	 */
	private int TGBL_EDITE_GET_PHOTO = 3;
	private int TGBL_EDITE_SELECT_PHOTO = 4;
	private int TGBL_EDITE_SELECT_CANCEL=5;
	private int TGBL_EDITE_GET_CANCEL=6;
	/**
	 * How many more images may be added. It falls back to CustomConstants.MAX_IMAGE_SIZE when the
	 * caller gives none and is only passed through.
	 */
	private int availableSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_bucket_choose);
		mHelper = ImageFetcher.getInstance(getApplicationContext());
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Must run before initView, which hands this list to the adapter.
		mDataList = mHelper.getImagesBucketList(false);
		availableSize = getIntent().getIntExtra("can_add_image_size", CustomConstants.MAX_IMAGE_SIZE);
	}

	/**
	 * 初始化view视图
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ImageBucketAdapter_n(this, mDataList);
		mListView.setAdapter(mAdapter);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("相册");
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectOne(position);
				Intent intent = new Intent(ImageBucketChooseActivity_n.this,
						ImageChooseActivity_n.class);
				intent.putExtra("image_list",
						(Serializable) mDataList.get(position).imageList);
				intent.putExtra("buck_name", mDataList.get(position).bucketName);
				intent.putExtra("can_add_image_size", availableSize);
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("content",
						getIntent().getStringExtra("content"));
				startActivityForResult(intent, TGBL_EDITE_SELECT_PHOTO);

			}
		});

		TextView cancelTv = (TextView) findViewById(R.id.action);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cancel result reuses the launching intent, so the caller gets its title and
				// content back unchanged.
				Intent intent = getIntent();
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("content",
						getIntent().getStringExtra("content"));
				setResult(TGBL_EDITE_GET_CANCEL, intent);
				finish();
			}
		});
	}

	/**
	 * 设置相册选择
	 * 
	 * @param position
	 */
	private void selectOne(int position) {
		int size = mDataList.size();
		// Exactly one album ends up selected; a position outside the list leaves all of them
		// unselected.
		for (int i = 0; i != size; ++i) {
			if (i == position) {
				mDataList.get(i).selected = true;
			} else {
				mDataList.get(i).selected = false;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		 // The grid's result code is not checked. Its finish (4) and cancel (5) answers, and a
		 // null data from Back, all end here with result 3. After a cancel, the image list
		 // forwarded is the empty one the grid sent.
		 case 4:
			Intent intent = getIntent();
			if(data!=null){
			if (data.getStringExtra("title") != null)
				intent.putExtra("title", data.getStringExtra("title"));
			if (data.getStringExtra("content") != null)
				intent.putExtra("content", data.getStringExtra("content"));

			if (data.getSerializableExtra("image_list") != null)
				intent.putExtra("image_list",
						data.getSerializableExtra("image_list"));
			}
			setResult(TGBL_EDITE_GET_PHOTO, intent);
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		mHelper = null;
		mDataList = null;
		mListView = null;
		mAdapter = null;
		super.onDestroy();
	}
}
