/*
 * Extends BaseResponse with one ItemDetail payload; toString prints the payload and then appends
 * BaseResponse's own toString output.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.net.http.BaseResponse;
import com.ralsatix.dyd.applicationclass.ItemDetail;

public class GetItemDetailResponse extends BaseResponse {
	private ItemDetail data;

	public ItemDetail getData() {
		return data;
	}

	public void setData(ItemDetail data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "GetItemDetailResponse{" + "data=" + data + "} " + super.toString();
	}
}
