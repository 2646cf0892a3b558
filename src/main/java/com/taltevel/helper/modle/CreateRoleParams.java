/*
 * Carries the details of a newly created role (user and channel user ids, server id and name, role
 * id and name, creation time, career) and moves them across Android Parcel boundaries. Values
 * enter through the public constructor or the setters. writeToParcel then flattens them in a fixed
 * order, and CREATOR rebuilds a copy through the private Parcel constructor, which reads that same
 * order back.
 */
package com.taltevel.helper.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateRoleParams implements Parcelable{
	private String userId = "";
	private String channelUserId = "";
	private String serverId = "";
	private String serverName = "";
	private String roleId = "";
	private String roleName = "";
	private long createRoleTime = 0;
	private String roleCareer = "";
	
	/**
	 * Assigns every argument as given, so a null argument replaces the "" default.
	 * Parcel.writeString and readString carry null through, so such a null survives a parcel round
	 * trip.
	 */
	public CreateRoleParams(String userId, String channelUserId,
			String serverId, String serverName, String roleId, String roleName,
			long createRoleTime, String roleCareer) {
		super();
		this.userId = userId;
		this.channelUserId = channelUserId;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.createRoleTime = createRoleTime;
		this.roleCareer = roleCareer;
	}
	
	/**
	 * Reads six strings, then a long, then roleCareer, exactly the order writeToParcel writes
	 * them. Reordering either side shifts every later value into the wrong field.
	 */
	private CreateRoleParams(Parcel in){
		this.userId = in.readString();
		this.channelUserId = in.readString();
		this.serverId = in.readString();
		this.serverName = in.readString();
		this.roleId = in.readString();
		this.roleName = in.readString();
		this.createRoleTime = in.readLong();
		this.roleCareer = in.readString();
	}
	
	/**
	 * Returns 0 because the flattened form holds only strings and a long, with no file
	 * descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getChannelUserId() {
		return channelUserId;
	}



	public long getCreateRoleTime() {
		return createRoleTime;
	}



	public String getRoleCareer() {
		return roleCareer;
	}



	public String getRoleId() {
		return roleId;
	}



	public String getRoleName() {
		return roleName;
	}



	public String getServerId() {
		return serverId;
	}



	public String getServerName() {
		return serverName;
	}



	public String getUserId() {
		return userId;
	}



	public void setChannelUserId(String channelUserId) {
		this.channelUserId = channelUserId;
	}



	public void setCreateRoleTime(long createRoleTime) {
		this.createRoleTime = createRoleTime;
	}



	public void setRoleCareer(String roleCareer) {
		this.roleCareer = roleCareer;
	}



	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}



	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}



	public void setServerId(String serverId) {
		this.serverId = serverId;
	}



	public void setServerName(String serverName) {
		this.serverName = serverName;
	}



	public void setUserId(String userId) {
		this.userId = userId;
	}



	/**
	 * String concatenation prints a null field as "null", so a missing value can be told apart
	 * from an empty one.
	 */
	@Override
	public String toString() {
		return "CreateRoleParams [userId=" + userId + ", channelUserId="
				+ channelUserId + ", serverId=" + serverId + ", serverName="
				+ serverName + ", roleId=" + roleId + ", roleName=" + roleName
				+ ", createRoleTime=" + createRoleTime + ", roleCareer="
				+ roleCareer + "]";
	}

	/**
	 * Ignores flags. The write order here is the contract the Parcel constructor depends on.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userId);
		dest.writeString(this.channelUserId);
		dest.writeString(this.serverId);
		dest.writeString(this.serverName);
		dest.writeString(this.roleId);
		dest.writeString(this.roleName);
		dest.writeLong(this.createRoleTime);
		dest.writeString(this.roleCareer);
	}
	
	/**
	 * Android looks up this static field by the name CREATOR to unparcel the class. newArray
	 * returns an array whose slots are all null.
	 */
	public static final Creator<CreateRoleParams> CREATOR = new Creator<CreateRoleParams>(){
		@Override
		public CreateRoleParams createFromParcel(Parcel in) {
			return new CreateRoleParams(in);
		}

		@Override
		public CreateRoleParams[] newArray(int size) {
			return new CreateRoleParams[size];
		}
    };
	
}
