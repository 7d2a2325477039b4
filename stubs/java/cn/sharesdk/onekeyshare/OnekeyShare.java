/*
 * Stand-in for the ShareSDK social-sharing SDK's cn.sharesdk.onekeyshare.OnekeyShare (one-tap share panel);
 * only the calls this app makes. show() hands the title, text and image to Android's own share chooser
 * (ACTION_SEND wrapped in Intent.createChooser). Settings that only concern the SDK's own panel and
 * accounts are accepted and have no effect.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {
	private String title;
	private String text;
	private String imagePath;

	public void disableSSOWhenAuthorize() {
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * The link is dropped, so a share carries only the title, text and image, while OnekeyShare
	 * passes the URL on to targets that take links.
	 */
	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	/** Opens the share chooser; the image goes along when its file exists. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TITLE, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		File image = imagePath == null ? null : new File(imagePath);
		if (image != null && image.exists()) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
