package com.zalbevo.video;

/**
 * 插屏广告加载回调
 *
 */
public interface InterstitialAdListener {

	/**
	 * 获取广告成功，此时可真正展示广告
	 */
	void onSuccess();

	/**
	 * 获取广告失败，失败原因以参数方式返回
	 */
	void onFailed(String reason);
}
