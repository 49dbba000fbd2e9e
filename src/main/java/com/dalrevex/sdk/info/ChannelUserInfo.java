/*
 * Holds a channel user's id, token, name and autologin value, and links the GameRoleInfo of the
 * role in play; every field is set and read directly.
 */
package com.dalrevex.sdk.info;

/**
 * 渠道用户信息
 */
public class ChannelUserInfo {

	private String userId;
	private String token;
	private String username;
	/**
	 * Kept as a string, so its encoding is whatever the caller stores.
	 */
	private String autologin;
	private GameRoleInfo gameRoleInfo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAutologin() {
		return autologin;
	}

	public void setAutologin(String autologin) {
		this.autologin = autologin;
	}

	public GameRoleInfo getGameRoleInfo() {
		return gameRoleInfo;
	}

	public void setGameRoleInfo(GameRoleInfo gameRoleInfo) {
		this.gameRoleInfo = gameRoleInfo;
	}
}
