/*
 * Extends BaseResponse with a public list of ShopComment, read and written directly with no
 * accessors; toString prints the list followed by BaseResponse's own toString.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.net.http.BaseResponse;
import com.ralsatix.dyd.applicationclass.ShopComment;

import java.util.List;

public class ShopCommentsResponse extends BaseResponse {

	public List<ShopComment> data; //商店的评论信息


	@Override
	public String toString() {
		return "ShopCommentsResponse{" + "data=" + data + "} " + super.toString();
	}

}
