/*
 * Binds Product entities to list rows showing name, praise count, specification, maker and id.
 * Each logo is loaded through the Universal Image Loader singleton with the list options. One
 * selected row is highlighted using a SparseBooleanArray, updated by setSelectedItem and read by
 * getView. A praise flow also runs through the adapter. setPraise builds the JSON body and
 * putPraise sends it as a PUT request. praiseCallback forwards the PRODUCTS_PRAISE reply to
 * praiseHandler, which parses it and then either writes best_count into text_best with a toast, or
 * shows the server's ErrorMessage in a dialog.
 */
package com.torsavio.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.entity.Product;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.util.product.Options;
import com.torsavio.utils.ActivityUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductAdapter extends BaseAdapter {

	private LayoutInflater  mInflater;
	public List<Product> mList;
	private Context context;
	boolean isSingle = true;
	/**
	 * Last selected position; -1 means no row has been selected yet.
	 */
	int old = -1;

	private InputStream input;
	SparseBooleanArray selected;
	private User myuser;
	/**
	 * The value praiseHandler writes into text_best after a successful praise reply.
	 */
	private int best_count;
	private TextView text_best;
	/**
	 * A field rather than a local variable, reassigned on each getView, so it only refers to the
	 * row being bound in that call.
	 */
	private ViewHolder holder;
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Taken once from Options.getListOptions in the constructor and reused for every logo load.
	 */
	DisplayImageOptions options;

	public ProductAdapter(Context context, List<Product> list){
		this.context = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		options = Options.getListOptions();	
		selected = new SparseBooleanArray();
	}


	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Product getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {	
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Child views are looked up only when a row is first inflated. Recycled rows get them back
		// from the tag, so every value below must be set again to overwrite the previous product.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_product, null);			
			holder.prolistitem = (RelativeLayout) convertView.findViewById(R.id.prolistitem);
			holder.best_image = (ImageView) convertView.findViewById(R.id.best);
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.text_best = (TextView) convertView.findViewById(R.id.text_best);
			holder.text_guige = (TextView) convertView.findViewById(R.id.text_guige);
			holder.company_name = (TextView) convertView.findViewById(R.id.text_companyname);
			holder.product_image = (ImageView) convertView.findViewById(R.id.product_image);
			holder.product_id=(TextView) convertView.findViewById(R.id.product_id);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Product bean = getItem(position);
		holder.product_name.setText(bean.getName());
		holder.text_best.setText(bean.getPraise());
		holder.text_guige.setText("规格："+bean.getSpecification());
		holder.company_name.setText("生产厂家："+bean.getCompanyName());
		holder.product_id.setText(bean.getProductID());
		imageLoader.displayImage(bean.getLogo(), holder.product_image, options);
		// Set on every bind so the logo stretches to fill the view's bounds whatever the image's
		// aspect ratio.
		holder.product_image.setScaleType(ImageView.ScaleType.FIT_XY);

		// Each branch sets the background, all four text colours and the praise icon. This fully
		// resets a recycled row, whether or not it was highlighted before.
		if(selected.get(position)){
			holder.prolistitem.setBackgroundResource(R.color.new_blue);
			holder.product_name.setTextColor(Color.parseColor("#ffff00"));
			holder.text_guige.setTextColor(Color.parseColor("#ffffff"));
			holder.company_name.setTextColor(Color.parseColor("#ffffff"));
			holder.text_best.setTextColor(Color.parseColor("#ffffff"));
			holder.best_image.setBackgroundResource(R.drawable.good2);
		}else{			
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
	 * Only replies tagged PRODUCTS_PRAISE, the type putPraise sends, are forwarded to praiseHandler. A null
	 * reply is dropped and produces no message.
	 */
	private MyNetCallBack praiseCallback = new MyNetCallBack() {

		@Override
		public void back(String json, int type) {
			switch (type) {
			case HttpConstant.PRODUCTS_PRAISE:
				if (json != null) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("PRAISE", json);
					msg.setData(bundle);
					praiseHandler.sendMessage(msg);
				}
				break;		
			default:
				break;
			}
		}
	};

	/**
	 * Puts UserID and ProductID into one JSON object. If put fails, the error is only printed and
	 * whatever was already built is still sent by putPraise.
	 */
	private void setPraise(String id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserID", myuser.getUserId_2());
			jsonObject.put("ProductID", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		putPraise(jsonObject.toString());
	}

	/**
	 * The JSON body is turned into a parameter map before sending. The type PRODUCTS_PRAISE lets
	 * praiseCallback recognise the reply.
	 */
	private void putPraise(String json) {
		Map<String, String> map = ActivityUtils.getJsonParser(json);
		NetWorkHelper.requestByPut(mContext, HttpConstant.IMAGE_URL + "/mobile/api/praise/product", praiseCallback,	HttpConstant.PRODUCTS_PRAISE, map, myuser, false);
	}

	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that built the adapter. The dialog and text updates rely on that being the UI thread.
	 */
	private Handler praiseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply text arrives under the "PRAISE" key that praiseCallback set in the bundle.
			String loginString = msg.getData().getString("PRAISE");
			JSONTokener jsonParser = new JSONTokener(loginString);
			JSONObject person;
			try {
				// The cast assumes the reply's top-level value is a JSON object. A missing
				// ResultCode or ErrorMessage key throws JSONException, which is only printed, so
				// the user sees nothing.
				person = (JSONObject) jsonParser.nextValue();
				// Any ResultCode other than "0" is treated as a failure and shows the server's
				// ErrorMessage.
				if (!person.getString("ResultCode").equals("0")) {
					errorMessage(person.getString("ErrorMessage"));
				} else {				
					text_best.setText(String.valueOf(best_count));
					toast("感谢您的点赞");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void toast(String string) {
		Toast.makeText(context, string, 3000).show();
	}

	/**
	 * The dialog has one button, which just cancels it; nothing else happens on dismissal.
	 */
	private void errorMessage(String msgString) {
		new AlertDialog.Builder(context).setTitle("提示信息").setMessage(msgString)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * Works the same way as in the submission list. Calling it with 3 and then 7 leaves 3 false
	 * and 7 true, with old set to 7. The list must be rebound for the colours to change.
	 */
	public void setSelectedItem(int selectedity){
		this.isSingle = old != -1;
		if (isSingle) {			
			selected.put(old, false);			
		}	
		selected.put(selectedity, true);	
		old = selectedity;
	}

	private class ViewHolder {
		RelativeLayout prolistitem;
		ImageView best_image;
		TextView product_name;
		TextView text_best;
		TextView text_guige;
		TextView company_name;
		TextView product_id;
		ImageView product_image;		
	}
}
