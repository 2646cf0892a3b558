/*
 * Holds one process-wide set of role and server fields as strings, each starting as an empty
 * string rather than null. Callers fill the single instance from getInstance through its setters,
 * then read it field by field or as a flat map from toMap, whose keys match the field names and
 * are merged into event payloads by the event clients.
 */
package com.taldatec.statistics.model;

import java.util.HashMap;

public class LKRoleInfo {

	private String serverId = "";
	private String serverName = "";
	private String roleId = "";
	private String roleName = "";
	private String roleLevel = "";
	private String createRoleTime = "";
	private String roleUnion = "";
	private String roleBalance = "";
	private String roleCareer = "";
	private String roleGender = "";
	private String roleFaction = "";
	
	/**
	 * Reused by every toMap call, which clears and refills this same object, so a map obtained
	 * earlier changes when toMap runs again.
	 */
	private HashMap<String, String> roleInfo = new HashMap<String, String>();
	
	/**
	 * The JVM initializes this holder class only when getInstance first reads INSTANCE, and class
	 * initialization runs once, so exactly one LKRoleInfo is created.
	 */
	private static final class LKRoleInfoHolder{
		private static LKRoleInfo INSTANCE = new LKRoleInfo();
	}
	
	/**
	 * Private so that the holder's instance is the only one.
	 */
	private LKRoleInfo() {
	}

	public static LKRoleInfo getInstance() {
		return LKRoleInfoHolder.INSTANCE;
	}

	public String getCreateRoleTime() {
		return createRoleTime;
	}

	public String getRoleBalance() {
		return roleBalance;
	}

	public String getRoleCareer() {
		return roleCareer;
	}

	public String getRoleFaction() {
		return roleFaction;
	}

	public String getRoleGender() {
		return roleGender;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleUnion() {
		return roleUnion;
	}

	public String getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setCreateRoleTime(String createRoleTime) {
		this.createRoleTime = createRoleTime;
	}

	public void setRoleBalance(String roleBalance) {
		this.roleBalance = roleBalance;
	}

	public void setRoleCareer(String roleCareer) {
		this.roleCareer = roleCareer;
	}

	public void setRoleFaction(String roleFaction) {
		this.roleFaction = roleFaction;
	}

	public void setRoleGender(String roleGender) {
		this.roleGender = roleGender;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleUnion(String roleUnion) {
		this.roleUnion = roleUnion;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	
	/**
	 * Clears first so that no key added by an earlier caller survives, then puts all eleven
	 * fields. It returns the shared field itself, so a caller that adds entries to the result is
	 * adding them to this object until the next call clears them.
	 */
	public HashMap<String, String> toMap(){
		roleInfo.clear();
		roleInfo.put("serverId", serverId);
		roleInfo.put("serverName", serverName);
		roleInfo.put("roleId", roleId);
		roleInfo.put("roleName", roleName);
		roleInfo.put("roleLevel", roleLevel);
		roleInfo.put("createRoleTime", createRoleTime);
		roleInfo.put("roleUnion", roleUnion);
		roleInfo.put("roleBalance", roleBalance);
		roleInfo.put("roleCareer", roleCareer);
		roleInfo.put("roleGender", roleGender);
		roleInfo.put("roleFaction", roleFaction);
		return roleInfo;
	}

	@Override
	public String toString() {
		return "LKRoleInfo [serverId=" + serverId + ", serverName="
				+ serverName + ", roleId=" + roleId + ", roleName=" + roleName
				+ ", roleLevel=" + roleLevel + ", createRoleTime="
				+ createRoleTime + ", roleUnion=" + roleUnion
				+ ", roleBalance=" + roleBalance + ", roleCareer=" + roleCareer
				+ ", roleGender=" + roleGender + ", roleFaction=" + roleFaction
				+ "]";
	}
	
}
