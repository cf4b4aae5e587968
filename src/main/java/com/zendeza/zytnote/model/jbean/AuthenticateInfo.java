/*
 * Holds login data as plain strings: the uId, access and refresh tokens, the token expiry, the
 * user's email, and two settings named mapType and showOrder. Every field is read and written
 * through a matching getter and setter, and toString prints all of them, both tokens included.
 */
package com.zendeza.zytnote.model.jbean;

public class AuthenticateInfo {

    private String uId;
    private String accessToken;
    /**
     * Kept exactly as given; nothing in this class parses or compares it, so expiry checks must
     * happen elsewhere.
     */
    private String expireTime;//token的过期时间
    private String refreshToken;//刷新用户口令
    private String email;//用户邮箱
    private String mapType;
    private String showOrder;

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getMapType() {
        return mapType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getShowOrder() {
        return showOrder;
    }

    /**
     * The getter and setter for the lowercase-u field are named getuId and setuId, not getUId.
     */
    public String getuId() {
        return uId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    /**
     * The output holds accessToken and refreshToken in full, so any log line built from it carries
     * both values.
     */
    @Override
    public String toString() {
        return "AuthenticateInfo{" +
                "uId='" + uId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", email='" + email + '\'' +
                ", mapType='" + mapType + '\'' +
                ", showOrder='" + showOrder + '\'' +
                '}';
    }
}
