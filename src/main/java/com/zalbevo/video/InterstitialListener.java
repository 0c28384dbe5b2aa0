package com.zalbevo.video;

/**
 * 插屏广告事件回调
 *
 */
public interface InterstitialListener {

	/**
	 * 展示插屏成功
	 */
	void onShowSuccess();

	/**
	 * 展示插屏失败, 失败的具体原因会以参数形从回调回来
	 */
	void onShowFailed(String reason);

	/**
	 * 插屏广告关闭时的回调
	 */
	void onAdClosed();

	/**
	 * 插入广告被点击时的回调
	 */
	void onAdClicked();
}
