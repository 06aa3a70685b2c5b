/*
 * Holds the fields of a login token response, as filled in by JsonUtils.parseLogin: access_token,
 * user_id and expire_in.
 */
package com.evvatec.codoon.entity;

/**
 * Token实体类
 */
public class UserToken {

	private final String access_token;
	private final String user_id;
	private final long expire_in;

	public UserToken(String access_token, String user_id, long expire_in) {
		this.access_token = access_token;
		this.user_id = user_id;
		this.expire_in = expire_in;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getUser_id() {
		return user_id;
	}

	public long getExpire_in() {
		return expire_in;
	}
}
