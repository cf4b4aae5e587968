/*
 * Holds the signed-in user's account data: ids, access and refresh tokens with an expiry, phone
 * number, password, third-party union and open ids, nickname and avatar, email, map type and
 * display order. It is a plain set of fields with getters and setters, and shows no logic beyond
 * its defaults and string form.
 */
package com.zendeza.zytnote.room.bean;

public class UserEntity {

    private String uid;
    private String accessToken;
    /**
     * Stored as text; no code here parses it or compares it with a clock.
     */
    private String expireTime;
    private String refreshToken;
    private String phoneNum;
    private String password;
    private String unionid;
    private String openid;
    private String nickname;
    private String nickImage;
    /**
     * email, mapType and showOrder start as empty strings, matching the column defaults added by
     * the 27→28 and 31→32 migrations; the other ten fields start as null. Setters take any value,
     * including null, so the empty default holds only until a setter is called.
     */
    private String email = "";
    private String mapType = "";
    private String showOrder = "";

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

    public String getNickImage() {
        return nickImage;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getShowOrder() {
        return showOrder;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Stores the argument as given, so passing null replaces the empty-string default.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    public void setNickImage(String nickImage) {
        this.nickImage = nickImage;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public String toString() {
        // Joins all thirteen fields in declaration order, including the token and password values
        // as they are stored; a null field prints as the text null.
        return "UserEntity{" +
                "uid='" + uid + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", expireTime='" + expireTime + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", phoneNum='" + phoneNum + '\'' +
                ", password='" + password + '\'' +
                ", unionid='" + unionid + '\'' +
                ", openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", nickImage='" + nickImage + '\'' +
                ", email='" + email + '\'' +
                ", mapType='" + mapType + '\'' +
                ", showOrder='" + showOrder + '\'' +
                '}';
    }
}
