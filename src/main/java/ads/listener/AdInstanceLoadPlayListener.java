/*
 * Callback contract that receives the shared manager data, with its queues and success counters,
 * each time a load round or a play round ends.
 */
package ads.listener;

import ads.manager.data.AdInstanceLoadAndPlayManagerData;

public interface AdInstanceLoadPlayListener {
	/**
	 * 广告加载结束（一轮加载退出）
	 * @param adInstanceLoadAndPlayManagerData 请求广告数据对象 
	 */
	public void onAdsLoadEnd(AdInstanceLoadAndPlayManagerData adInstanceLoadAndPlayManagerData);
	
	/**
	 * 广告播放结束（一轮播放退出）
	 * @param adInstanceLoadAndPlayManagerData 请求广告数据对象 
	 */
	public void onAdsPlayEnd(AdInstanceLoadAndPlayManagerData adInstanceLoadAndPlayManagerData);

}
