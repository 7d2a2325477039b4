/*
 * Feeds the comment rows of a ListView from a NewsMessage list that the activity passes in and
 * keeps using. Each row shows the user name, publish date, content and an avatar loaded through
 * the shared image loader with the list options. Inflated rows keep a ViewHolder in their tag, so
 * a recycled row skips the view lookups.
 */
package com.torsavio.activity.companynews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torsavio.activity.R;
import com.torsavio.entity.NewsMessage;
import com.torsavio.util.product.Options;

import java.util.List;

public class NewsMessageAdapter_n extends BaseAdapter {
	private List<NewsMessage> messageList;
	private LayoutInflater inflater;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public NewsMessageAdapter_n(Activity activity,
			List<NewsMessage> messageList) {
		this.messageList = messageList;
		this.inflater = LayoutInflater.from(activity);
		// Display options come from the shared list settings rather than per-screen ones.
		this.options = Options.getListOptions();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView draws nothing instead of failing.
		return (messageList == null) ? 0 : messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return ((messageList == null || messageList.size() == 0) ? null
				: messageList.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder mHolder;

		// Only a new row is inflated, with a null root. A recycled convertView brings back the
		// holder stored in its tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_item_news_message_item, null);

			mHolder = new ViewHolder();
			mHolder.user_image = (ImageView) vi.findViewById(R.id.user_image);
			mHolder.user_name = (TextView) vi.findViewById(R.id.user_name);
			mHolder.message_time = (TextView) vi
					.findViewById(R.id.message_time);
			mHolder.content = (TextView) vi.findViewById(R.id.content);

			vi.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) vi.getTag();
		}

		NewsMessage message = messageList.get(position);
		mHolder.user_name.setText(message.getUserName());
		mHolder.message_time.setText(message.getPublishDate());
		mHolder.content.setText(message.getContent());
		// The avatar URL is used as given. Both activities build it as IMAGE_URL plus
		// PublisherLogo.
		imageLoader.displayImage(message.getUserImage(), mHolder.user_image,
				options);

		return vi;
	}

	class ViewHolder {
		ImageView user_image;
		TextView user_name;
		TextView message_time;
		TextView content;
	}
}
