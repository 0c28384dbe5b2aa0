package com.zalbevo.video;

/**
 * 初始化插屏广告回调
 *
 */
public interface InterstitialInitListener {

	/**
	 * 初始化成功, 此时可真正请求获取广告
	 */
	void onSuccess();

	/**
	 * 初始化失败, 失败的具体原因会以参数形从回调回来
	 */
	void onFailed(String reason);
}
