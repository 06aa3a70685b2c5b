/*
 * Serializable holder for a user's id, nick and email. The serialVersionUID is fixed, so stored
 * copies stay readable while the fields stay the same.
 */
package com.evvatec.codoon.entity;

import java.io.Serializable;

/**
 * 用户个人信息
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String id;
	private final String nick;
	private final String email;

	public User(String id, String nick, String email) {
		this.id = id;
		this.nick = nick;
		this.email = email;
	}

	public String getNick() {
		return nick;
	}

	public String getEmail() {
		return email;
	}
}
