/*
 * Exposes to page JavaScript, through @JavascriptInterface, a getNativeAppVersion method that
 * returns the fixed string "3.0".
 */
package com.ralsatix.dyd.webkit;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class XXWebJsInterface {
	@SuppressWarnings("unused")
	private Context mContext;
	
	public XXWebJsInterface(Context context){
		mContext = context;
	}
	
	@JavascriptInterface
   public String getNativeAppVersion(){
	   return "3.0";
   }
}
