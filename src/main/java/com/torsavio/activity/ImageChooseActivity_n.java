/*
 * Shows one album's images as a grid and lets the user toggle images up to a quota, then returns
 * them to the caller. A selection lives in two places: each ImageItem's isSelected flag, which the
 * adapter draws from, and the selectedImgs map keyed by imageId, which gives the count and the
 * result. Every click updates both together. Finish returns result code 4 with the selected items
 * and the passed-through title and content, and cancel returns code 5 with an empty image list.
 */
package com.torsavio.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.activity.submission.PublishActivity_n;
import com.torsavio.adapter.ImageGridAdapter_n;
import com.torsavio.entity.CustomConstants;
import com.torsavio.entity.ImageItem;
import com.torsavio.xmpp.ActivitySupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 做图片的选择，这里选择完之后就直接退到原先的界面
 */
public class ImageChooseActivity_n extends ActivitySupport{

	private GridView mGridView;
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private ImageGridAdapter_n mAdapter;
	private String mBucketName;
	/**
	 * Keyed by imageId, so items that share an id count as one selection.
	 */
	private HashMap<String, ImageItem> selectedImgs = new HashMap<String, ImageItem>();
	private Button mFinishBtn;
	private TextView mBucketNameTv,cancelTv;
	private int TGBL_EDITE_SELECT_PHOTO = 4;
	private int TGBL_EDITE_SELECT_CANCEL=5;
	private int availableSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_choose);
		
		// A missing extra gives an empty grid instead of a null list.
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if(mDataList == null){
			mDataList = new ArrayList<ImageItem>();
		}
		mBucketName = getIntent().getStringExtra("buck_name");
		if(TextUtils.isEmpty(mBucketName)){
			mBucketName = "请选择";
		}
		availableSize = getIntent().getIntExtra("can_add_image_size", CustomConstants.MAX_IMAGE_SIZE);
		initView();
		initListener();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		mBucketNameTv = (TextView) findViewById(R.id.title);
		mBucketNameTv.setText(mBucketName);

		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mAdapter = new ImageGridAdapter_n(this, mDataList);
		mGridView.setAdapter(mAdapter);
		mFinishBtn = (Button) findViewById(R.id.finish_btn);
		// Shows chosen over allowed, for example "完成(0/3)" at the start when the caller allows 3.
		mFinishBtn.setText("完成" + "(" + selectedImgs.size() + "/" + availableSize + ")");
		cancelTv=(TextView) findViewById( R.id.action);
		mAdapter.notifyDataSetChanged();
	}

	private void initListener() {
		mFinishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ImageChooseActivity_n.this, PublishActivity_n.class);
				// values() of a HashMap has no fixed order, so the returned list need not follow
				// tap order. Only the extras of this intent reach the caller; its target class
				// plays no part in delivering a result.
				intent.putExtra("image_list", new ArrayList(selectedImgs.values()));
				intent.putExtra("title",getIntent().getStringExtra("title"));
				intent.putExtra("content",getIntent().getStringExtra("content"));
				setResult(TGBL_EDITE_SELECT_PHOTO,intent);
				finish();
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem imageItem = mDataList.get(position);
				if(imageItem.isSelected){
					imageItem.isSelected = false;
					selectedImgs.remove(imageItem.imageId);
				}else{
					// At the quota, a further selection is refused with a toast and nothing
					// changes. With availableSize 3 and three images chosen, a fourth tap only
					// shows the toast. Deselecting is always allowed.
					if(selectedImgs.size() >= availableSize){
						Toast.makeText(ImageChooseActivity_n.this, "最多选择" + availableSize + "张图片", Toast.LENGTH_SHORT).show();
						return;
					}
					imageItem.isSelected = true;
					selectedImgs.put(imageItem.imageId, imageItem);
				}
				// The button and grid refresh only after a change, since the refused case has
				// already returned above.
				mFinishBtn.setText("完成" + "(" + selectedImgs.size() + "/" + availableSize + ")");
				mAdapter.notifyDataSetChanged();
				
			}
		});
		cancelTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent=getIntent();
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("content", getIntent().getStringExtra("content"));
				// An empty list instead of null, so the receiver finds an image_list extra even on
				// cancel.
				intent.putExtra("image_list",new ArrayList());
				setResult(TGBL_EDITE_SELECT_CANCEL,intent);
				finish();
				// 退回到上一个activity
			}
		});
	}
	
	@Override
	public void onDestroy() {
		mDataList = null;
		mGridView = null;
		mBucketNameTv = null;
		cancelTv = null;
		mAdapter = null;
		mFinishBtn=null;
		selectedImgs = null;
		super.onDestroy();
	}

}
