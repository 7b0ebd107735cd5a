/*
 * Extends BaseResponse with four Strings, an int and a nested TokenResponse, each read through
 * getters. It adds no toString, so printing it uses whatever BaseResponse or Object provides.
 */
package com.ralsatix.dyd.net.response;

import com.ralsatix.dyd.net.http.BaseResponse;

public class LoginResponse extends BaseResponse {
	private String state;
	private String yhxm;
	private String ygxm;
	private String yhtx;
	private int homerefresh;
	private TokenResponse token;


	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getYhxm() {
		return yhxm;
	}

	public void setYhxm(String yhxm) {
		this.yhxm = yhxm;
	}

	public String getYgxm() {
		return ygxm;
	}

	public void setYgxm(String ygxm) {
		this.ygxm = ygxm;
	}

	public String getYhtx() {
		return yhtx;
	}

	public void setYhtx(String yhtx) {
		this.yhtx = yhtx;
	}

	public TokenResponse getToken() {
		return token;
	}

	public void setToken(TokenResponse token) {
		this.token = token;
	}

	/**
	 * homerefresh has no setter in this class, so it keeps its default 0 unless something assigns
	 * the field directly.
	 */
	public int getHomerefresh() {
		return homerefresh;
	}
}
