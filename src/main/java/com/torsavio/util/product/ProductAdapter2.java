/*
 * Binds a list of Product beans to list_item_product rows and holds a product praise request path.
 * getView reuses rows through a tagged ViewHolder and loads each picture over the network with one
 * shared raw-resource stream. For praise, setPraise builds a UserID/ProductID JSON body and
 * putPraise sends it as a PUT. praiseCallback forwards a non-null reply to praiseHandler, which
 * shows either an error dialog or the updated count and a toast.
 */
package com.torsavio.util.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.entity.HttpConstant;
import com.torsavio.activity.R;
import com.torsavio.activity.User;
import com.torsavio.entity.Product;
import com.torsavio.network.MyNetCallBack;
import com.torsavio.network.NetWorkHelper;
import com.torsavio.utils.ActivityUtils;
import com.torsavio.utils.ImageLoaderHelper;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProductAdapter2 extends BaseAdapter {

	private Context mContext;
	private User myuser;
	private List<Product> mList;
	private LayoutInflater mInflater;
	/**
	 * Value written into text_best when a praise reply reports success.
	 */
	private int best_count;
	private Activity mActivity;
	private RelativeLayout prolistitem;// 点赞的区域
	private TextView  text_best;// 点赞数
	/**
	 * Shared across calls: each getView call points it at the holder of the row being bound, so
	 * outside getView it refers to the last row bound.
	 */
	private ViewHolder holder;
	/**
	 * Opened once from R.drawable.user_head2 and handed to every DisplayImage call, so all rows
	 * share the same stream object.
	 */
	private InputStream input ;
	private ImageLoaderHelper imageLoader;
	public ProductAdapter2(Activity activity,Context context, List<Product> list) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mActivity = activity;
		mList = list;
		// The application object must be a User, or construction fails with ClassCastException; it
		// supplies the user id for praise and is passed to the request helper.
		myuser = (User) context.getApplicationContext();
		imageLoader=new ImageLoaderHelper(activity);
		 input = context.getResources().openRawResource(R.drawable.user_head2);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of an exception.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell products apart; the product id is shown
		// in the product_id view instead.
		return 0;
	}

	@Override
	public Product getItem(int position) {
		// No bounds check: position must lie in 0..size-1, and a null list throws here.
		return mList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Child views are looked up only when a row is newly inflated; a recycled row gets them
		// back from the tag set below, skipping findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_product, null);
			// Assigned only on inflation, so the field holds the praise area of the last newly
			// inflated row, not of the row at position.
			prolistitem = (RelativeLayout) convertView.findViewById(R.id.prolistitem);  //点赞区域
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name); //产品名称
			holder.text_best = (TextView) convertView.findViewById(R.id.text_best); //点赞数
			holder.text_guige = (TextView) convertView.findViewById(R.id.text_guige); //规格
			holder.text_midu= (TextView) convertView.findViewById(R.id.text_midu); //密度
			holder.text_menfu= (TextView) convertView.findViewById(R.id.text_menfu); //门幅
			holder.text_kezh= (TextView) convertView.findViewById(R.id.text_kezh); //克重
			holder.product_image = (ImageView) convertView.findViewById(R.id.product_image); //图片图标
			holder.product_id = (TextView) convertView.findViewById(R.id.product_id); //产品id
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();	
		}
			// Binding runs for both new and recycled rows and overwrites every view, so no value
			// from the row's previous product is left.
			Product bean= getItem(position);
			holder.product_name.setText(bean.getName());
			holder.text_best.setText(bean.getPraise());
			holder.text_guige.setText(bean.getSpecification());
			holder.text_midu.setText(bean.getDensity());
			holder.text_menfu.setText(bean.getWidth());
			holder.text_kezh.setText(bean.getWeight());
			holder.product_id.setText(bean.getProductID());
			/**
			 * 网络请求图片
			 */
			imageLoader.DisplayImage(bean.getPicture(),holder.product_image,1,input);
		return convertView;
	}

	/**
	 * 点赞内容 ，json 转成 string
	 */
	private void setPraise(String pid) {
		JSONObject jsonObject = new JSONObject();
		try {
			// A JSONException here is only printed, and putPraise still runs with whatever keys
			// were put before the failure.
			jsonObject.put("UserID", myuser.getUserId_2());
			jsonObject.put("ProductID", pid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		putPraise(jsonObject.toString());
	}

	private void putPraise(String json) {
		// Parses the JSON text back into the string map passed to the PUT helper.
		Map<String, String> map = ActivityUtils.getJsonParser(json);
		// PRODUCTS_PRAISE tags this request; praiseCallback acts only on results carrying the same code.
		NetWorkHelper.requestByPut(mContext, HttpConstant.IMAGE_URL + "/mobile/api/praise/product",
				praiseCallback, HttpConstant.PRODUCTS_PRAISE, map, myuser, false);
	}

	/**
	 * 产品下拉列表的 点赞动作
	 */
	private MyNetCallBack praiseCallback = new MyNetCallBack() {
		@Override
		public void back(String result, int arg) {
			// Only PRODUCTS_PRAISE replies with a non-null body are forwarded; any other code or a
			// null result ends here with no message to the user.
			switch (arg) {
			case HttpConstant.PRODUCTS_PRAISE:
				if (result != null) {
					// The body travels in the message Bundle under the key PRAISE, which
					// handleMessage reads back.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("PRAISE", result);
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
	 * Created in a field initializer, so it delivers to the Looper of the thread that constructs
	 * the adapter; replies reach the views through it.
	 */
	private Handler praiseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String response = msg.getData().getString("PRAISE");
			JSONTokener jsonParser = new JSONTokener(response);
			// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
			try {
				JSONObject person = (JSONObject) jsonParser.nextValue();
				// ResultCode "0" means success; any other value shows ErrorMessage in a dialog. A
				// missing key throws JSONException, which is only printed, so nothing is shown.
				if (!person.getString("ResultCode").equals("0")) {
					errorMessage(person.getString("ErrorMessage"));
				} else {
					// Shows best_count as the new praise count, then thanks the user with a toast.
					text_best.setText(String.valueOf(best_count));
					toast("感谢您的点赞");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public void toast(String str) {
		Toast.makeText(mActivity, str, 3000).show();
	}

	private void errorMessage(String strError) {
		// Notice with one confirm button that only cancels the dialog; it is built on mActivity,
		// so it needs that activity's window to still be showing.
		new AlertDialog.Builder(mActivity)
				.setTitle("提示信息")
				.setMessage(strError)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
	}

	/**
	 * Caches a row's child views and is stored as the row's tag, so each recycled row skips
	 * findViewById.
	 */
	private static class ViewHolder {
		TextView product_name;// 产品名称
		TextView text_best;// 点赞数
		TextView text_guige;
		TextView text_midu;
		TextView text_menfu;
		TextView text_kezh;
		ImageView product_image;
		TextView product_id;
	}
}
