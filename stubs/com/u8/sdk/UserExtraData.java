/*
 * Stand-in for the U8 channel SDK (com.u8.sdk): the channel's sign-in and billing are outside services
 * and are not rebuilt. The role data submitted to the channel.
 */
package com.u8.sdk;

public class UserExtraData {
    private int dataType;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private int serverID;
    private String serverName;
    private long roleCreateTime;
    private long roleLevelUpTime;
    private String vip;
    private int roleGender;
    private String professionID;
    private String partyName;
    private String power;
    private String partyID;
    private String partyMasterID;
    private String partyMasterName;

    public void setDataType(int dataType) { this.dataType = dataType; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setServerID(int serverID) { this.serverID = serverID; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public void setRoleLevelUpTime(long roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }
    public void setVip(String vip) { this.vip = vip; }
    public void setRoleGender(int roleGender) { this.roleGender = roleGender; }
    public void setProfessionID(String professionID) { this.professionID = professionID; }
    public void setPartyName(String partyName) { this.partyName = partyName; }
    public void setPower(String power) { this.power = power; }
    public void setPartyID(String partyID) { this.partyID = partyID; }
    public void setPartyMasterID(String partyMasterID) { this.partyMasterID = partyMasterID; }
    public void setPartyMasterName(String partyMasterName) { this.partyMasterName = partyMasterName; }

    @Override
    public String toString() {
        return "UserExtraData [dataType=" + dataType + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel="
                + roleLevel + ", serverID=" + serverID + ", serverName=" + serverName + ", roleCreateTime="
                + roleCreateTime + ", roleLevelUpTime=" + roleLevelUpTime + ", vip=" + vip + ", roleGender=" + roleGender
                + ", professionID=" + professionID + ", partyName=" + partyName + ", power=" + power + ", partyID="
                + partyID + ", partyMasterID=" + partyMasterID + ", partyMasterName=" + partyMasterName + "]";
    }
}
