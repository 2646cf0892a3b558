/*
 * Carries changed role state (id, name, level, VIP level, union and balance) and moves it across
 * Parcel boundaries. Two constructors differ only in whether roleUnion is supplied. writeToParcel
 * and the private Parcel constructor share one fixed field order, which CREATOR uses to rebuild an
 * instance.
 */
package com.taltevel.helper.modle;

import android.os.Parcel;
import android.os.Parcelable;

public class RoleUpdateParams implements Parcelable{
	
	private String roleId = "";
	private String roleName = "";
	private int roleLevel = 0;
	private int vipLevel = 0;
	private String roleUnion = "";
	private String roleBalance = "";
	
	/**
	 * Sets all six fields. Its arity of six keeps it distinct from the five-argument overload,
	 * whose last string is the balance.
	 */
	public RoleUpdateParams(String roleId, String roleName, int roleLevel,
			int vipLevel, String roleUnion, String roleBalance) {
		super();
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.vipLevel = vipLevel;
		this.roleUnion = roleUnion;
		this.roleBalance = roleBalance;
	}
	
	/**
	 * Leaves roleUnion at its "" default. For example, new RoleUpdateParams("r1", "n", 5, 2,
	 * "100") stores "100" as roleBalance, not as union.
	 */
	public RoleUpdateParams(String roleId, String roleName, int roleLevel,
			int vipLevel, String roleBalance) {
		super();
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.vipLevel = vipLevel;
		this.roleBalance = roleBalance;
	}
	
	/**
	 * Reads two strings, two ints (roleLevel then vipLevel), then roleUnion and roleBalance,
	 * matching writeToParcel exactly. Swapping the two ints would silently exchange the levels.
	 */
	private RoleUpdateParams(Parcel in){
		this.roleId = in.readString();
		this.roleName = in.readString();
		this.roleLevel = in.readInt();
		this.vipLevel = in.readInt();
		this.roleUnion = in.readString();
		this.roleBalance = in.readString();
	}
	
	/**
	 * Returns 0 because only strings and ints are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getRoleBalance() {
		return roleBalance;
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

	public int getVipLevel() {
		return vipLevel;
	}

	public void setRoleBalance(String roleBalance) {
		this.roleBalance = roleBalance;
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

	public void setVipLevel(int vipLevel) {
		this.vipLevel = vipLevel;
	}

	/**
	 * A null field prints as "null", not as an empty string.
	 */
	@Override
	public String toString() {
		return "RoleUpdateParams [roleId=" + roleId + ", roleName=" + roleName
				+ ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel
				+ ", roleUnion=" + roleUnion + ", roleBalance=" + roleBalance
				+ "]";
	}

	/**
	 * Ignores flags. Any field added here needs a read at the same position in the Parcel
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.roleId);
		dest.writeString(this.roleName);
		dest.writeInt(this.roleLevel);
		dest.writeInt(this.vipLevel);
		dest.writeString(this.roleUnion);
		dest.writeString(this.roleBalance);
	}
	
	/**
	 * Android looks up CREATOR by name when unparceling. newArray returns an array of null slots.
	 */
	public static final Creator<RoleUpdateParams> CREATOR = new Creator<RoleUpdateParams>(){
		@Override
		public RoleUpdateParams createFromParcel(Parcel in) {
			return new RoleUpdateParams(in);
		}

		@Override
		public RoleUpdateParams[] newArray(int size) {
			return new RoleUpdateParams[size];
		}
    };
	
}
