/*
 * Receives a sharing platform together with the parameters to be shared there.
 */
package com.evvatec.codoon.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 分享内容定制回调接口 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
