/*
 * Carries a snapshot of a role as it enters a game: ids and names for user, channel user, server
 * and role, plus level, creation time, VIP level, and five optional attributes (union, balance,
 * career, gender, faction). The nine-argument constructor leaves those five optional attributes at
 * their "" defaults. The fourteen-argument one sets every field, and setters can change any field
 * later. All fourteen fields go through writeToParcel and the private Parcel constructor in one
 * fixed order, which CREATOR uses to rebuild instances.
 */
package com.taltevel.helper.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class EnterGameParams implements Parcelable{
	private String userId = "";
	private String channelUserId = "";
	private String serverId = "";
	private String serverName = "";
	private String roleId = "";
	private String roleName = "";
	/**
	 * roleLevel and vipLevel are ints and createRoleTime is a long. Each is parceled with the
	 * matching writeInt or writeLong, so changing a type means changing both parcel methods.
	 */
	private int roleLevel = 0;
	private long createRoleTime = 0;
	private int vipLevel = 0;
	private String roleUnion = "";
	private String roleBalance = "";
	private String roleCareer = "";
    private String roleGender = "";
    private String roleFaction = "";
	
	/**
	 * Sets only the nine core fields. For example, roleUnion stays "" unless setRoleUnion is
	 * called later.
	 */
	public EnterGameParams(String userId, String channelUserId,
			String serverId, String serverName, String roleId, String roleName,
			int roleLevel, long createRoleTime, int vipLevel) {
		super();
		this.userId = userId;
		this.channelUserId = channelUserId;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.createRoleTime = createRoleTime;
		this.vipLevel = vipLevel;
	}
	
	/**
	 * Takes the nine core fields in the same order as the shorter constructor, followed by union,
	 * balance, career, gender and faction.
	 */
	public EnterGameParams(String userId, String channelUserId,
			String serverId, String serverName, String roleId, String roleName,
			int roleLevel, long createRoleTime, int vipLevel, String roleUnion,
			String roleBalance, String roleCareer, String roleGender, String roleFaction) {
		super();
		this.userId = userId;
		this.channelUserId = channelUserId;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.createRoleTime = createRoleTime;
		this.vipLevel = vipLevel;
		this.roleUnion = roleUnion;
		this.roleBalance = roleBalance;
		this.roleCareer = roleCareer;
		this.roleGender = roleGender;
		this.roleFaction = roleFaction;
	}
        
	/**
	 * Reads six strings, an int (roleLevel), a long (createRoleTime), an int (vipLevel), then five
	 * strings. Swapping the long with a neighbouring int would misread the bytes of every field
	 * after it.
	 */
	private EnterGameParams(Parcel in){
		this.userId = in.readString();
		this.channelUserId = in.readString();
		this.serverId = in.readString();
		this.serverName = in.readString();
		this.roleId = in.readString();
		this.roleName = in.readString();
		this.roleLevel = in.readInt();
		this.createRoleTime = in.readLong();
		this.vipLevel = in.readInt();
		this.roleUnion = in.readString();
		this.roleBalance = in.readString();
		this.roleCareer = in.readString();
		this.roleGender = in.readString();
		this.roleFaction = in.readString();
	}
	
	/**
	 * Returns 0 because only strings, ints and a long are written.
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



	public String getRoleBalance() {
		return roleBalance;
	}



	public String getRoleCareer() {
		return roleCareer;
	}



	public String getRoleId() {
		return roleId;
	}



	public int getRoleLevel() {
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



	public String getUserId() {
		return userId;
	}



	public int getVipLevel() {
		return vipLevel;
	}



	public void setChannelUserId(String channelUserId) {
		this.channelUserId = channelUserId;
	}



	public void setCreateRoleTime(long createRoleTime) {
		this.createRoleTime = createRoleTime;
	}



	public void setRoleBalance(String roleBalance) {
		this.roleBalance = roleBalance;
	}



	public void setRoleCareer(String roleCareer) {
		this.roleCareer = roleCareer;
	}

        /**
         * roleFaction is included in writeToParcel and toString, so a value set here survives a
         * parcel round trip.
         */
        public String getRoleFaction() {
            return roleFaction;
        }

        public void setRoleFaction(String roleFaction) {
            this.roleFaction = roleFaction;
        }

        /**
         * roleGender is parceled just before roleFaction, so its value also survives a round trip.
         */
        public String getRoleGender() {
            return roleGender;
        }

        public void setRoleGender(String roleGender) {
            this.roleGender = roleGender;
        }

        public void setRoleId(String roleId) {
		this.roleId = roleId;
	}



	public void setRoleLevel(int roleLevel) {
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



	public void setUserId(String userId) {
		this.userId = userId;
	}



	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}



	/**
	 * Lists all fourteen fields, including the optional ones left at "" by the shorter
	 * constructor.
	 */
	@Override
	public String toString() {
		return "EnterGameParams [userId=" + userId + ", channelUserId="
				+ channelUserId + ", serverId=" + serverId + ", serverName="
				+ serverName + ", roleId=" + roleId + ", roleName=" + roleName
				+ ", roleLevel=" + roleLevel + ", createRoleTime="
				+ createRoleTime + ", vipLevel=" + vipLevel + ", roleUnion="
				+ roleUnion + ", roleBalance=" + roleBalance + ", roleCareer="
				+ roleCareer + ", roleGender=" + roleGender
				+ ", roleFaction=" + roleFaction + "]";
	}

	/**
	 * Ignores flags and writes in the exact order the Parcel constructor reads. A new field must
	 * be added at the same position in both methods.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.userId);
		dest.writeString(this.channelUserId);
		dest.writeString(this.serverId);
		dest.writeString(this.serverName);
		dest.writeString(this.roleId);
		dest.writeString(this.roleName);
		dest.writeInt(this.roleLevel);
		dest.writeLong(this.createRoleTime);
		dest.writeInt(this.vipLevel);
		dest.writeString(this.roleUnion);
		dest.writeString(this.roleBalance);
		dest.writeString(this.roleCareer);
		dest.writeString(this.roleGender);
		dest.writeString(this.roleFaction);
	}
	
	/**
	 * Android finds this field by the name CREATOR when unparceling. newArray returns an array of
	 * null slots.
	 */
	public static final Creator<EnterGameParams> CREATOR = new Creator<EnterGameParams>(){
		@Override
		public EnterGameParams createFromParcel(Parcel in) {
			return new EnterGameParams(in);
		}

		@Override
		public EnterGameParams[] newArray(int size) {
			return new EnterGameParams[size];
		}
    };
    
}
