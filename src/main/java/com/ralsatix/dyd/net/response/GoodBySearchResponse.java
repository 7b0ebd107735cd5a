/*
 * Extends BaseResponse with a list of ShopGoods held under the name search. Unlike some sibling
 * responses, toString prints only that list and leaves out BaseResponse's fields.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.net.http.BaseResponse;
import com.ralsatix.dyd.applicationclass.ShopGoods;

import java.util.List;

public class GoodBySearchResponse extends BaseResponse {

	private List<ShopGoods> search;

	public List<ShopGoods> getSearch() {
		return search;
	}

	public void setSearch(List<ShopGoods> search) {
		this.search = search;
	}

	@Override
	public String toString() {
		return "GoodBySearchResponse{" +
				"search=" + search +
				'}';
	}
}
