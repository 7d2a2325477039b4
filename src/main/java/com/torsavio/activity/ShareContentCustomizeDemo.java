/*
 * A share callback whose onShare leaves the platform's share parameters unchanged.
 */
package com.torsavio.activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback
{

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare)
	{
	}

}
