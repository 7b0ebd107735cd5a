/*
 * Extends BaseResponse with one public AppVersionModel field, data, read and written directly with
 * no accessors.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.net.http.BaseResponse;
import com.ralsatix.dyd.applicationclass.AppVersionModel;

public class VersionCheckResponse extends BaseResponse {
	public AppVersionModel data;
}
