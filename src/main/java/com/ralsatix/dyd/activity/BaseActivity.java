/*
 * Common base for these screens. It passes server result codes to ServiceErrCodeHandler, with the
 * activity itself as the CodeHandler. On back, it opens MainActivity when DydApplication reports
 * that it is not running. Subclasses override handlerServerCode to react to specific codes; the
 * default returns false.
 */
package com.ralsatix.dyd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewConfiguration;

import com.google.gson.JsonObject;
import com.ralsatix.dyd.DydApplication;
import com.ralsatix.dyd.error.ServiceErrCodeHandler;

import java.lang.reflect.Field;

public abstract class BaseActivity extends com.dianyadian.lib.base.activity.BaseActivity implements ServiceErrCodeHandler.CodeHandler{

	private static final String TAG = "BaseActivity";

	protected Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false on this
	 * context's configuration. Any exception, such as the field not existing, is printed and
	 * ignored.
	 */
	protected void forceShowActionBarOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Declared final, so subclasses change behaviour by overriding handlerServerCode instead.
	 */
	public final void onHandleServerCode(int code,
			JsonObject data, String api) {
		ServiceErrCodeHandler.onHandleServerCode(this, this, code, data, api);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reads DydApplication.sMainActivityOn after the normal back handling; when it is false, a
		// new MainActivity is started.
		if(!this.isMainActivityOn()) {
			Intent intent = new Intent(this, MainActivity.class);
			this.startActivity(intent);
		}
	}
	
	private boolean isMainActivityOn() {
		return DydApplication.sMainActivityOn;
	}
	
	@Override
	public boolean handlerServerCode(int code, JsonObject data,
			String api) {
		return false;
	}
}
