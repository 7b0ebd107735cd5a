package com.ralsatix.dyd.util.download.entityhandler;

/**
 * Progress callback: current is how far along, out of count.
 */
public interface EntityCallBack {

	/**
	 * 进度回调
	 * @param count
	 * @param current
	 */
	void callBack(long count, long current,boolean mustGoOn);

}
