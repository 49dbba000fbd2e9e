/*
 * Holds one game role's id, name, level, zone id and name, party name, VIP value, report type and
 * sex, all as strings, for use inside ChannelUserInfo.
 */
package com.dalrevex.sdk.info;

/**
 * 游戏角色信息
 */
public class GameRoleInfo {

	private String roleId;
	private String roleName;
	/**
	 * Level is text, so comparing levels without parsing them is textual; for example "9" sorts
	 * after "10".
	 */
	private String level;
	private String zoneId;
	private String zoneName;
	private String userPartyName;
	private String userVip;
	/**
	 * Stored as given; nothing here limits it to a fixed set of values.
	 */
	private String reporttype;
	private String rolesex;

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public void setUserPartyName(String userPartyName) {
		this.userPartyName = userPartyName;
	}

	public void setUserVip(String userVip) {
		this.userVip = userVip;
	}

	public String getReporttype() {
		return reporttype;
	}

	public void setReporttype(String reporttype) {
		this.reporttype = reporttype;
	}

	public String getRolesex() {
		return rolesex;
	}
}
