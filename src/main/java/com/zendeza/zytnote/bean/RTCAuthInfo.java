/*
 * Serializable holder with public fields and plain getter/setter pairs: a top-level code and
 * server value, a nested data block (user id, nonce, key, token, app id, a gslb string array, a
 * timestamp) and, inside that, a turn block with a username and password. No method checks or
 * transforms anything; each value is stored and returned exactly as given.
 */
package com.zendeza.zytnote.bean;

import java.io.Serializable;

/**
 * Fields are public, so code may bypass the setters entirely; any field not yet set stays at its
 * default (0 or null).
 */
public class RTCAuthInfo implements Serializable {

    public int code;
    public int server;
    public RTCAuthInfo_Data data;

    public int getCode() {
        return code;
    }

    public int getServer() {
        return server;
    }

    public RTCAuthInfo_Data getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public void setData(RTCAuthInfo_Data data) {
        this.data = data;
    }

    /**
     * Must stay Serializable: serializing the outer object also writes this one, and a
     * non-serializable nested value would make that fail with NotSerializableException.
     */
    public static class RTCAuthInfo_Data implements Serializable {

        public String userid;
        public String nonce;
        public String key;
        public String token;
        public String appid;
        public String[] gslb;
        public long timestamp;
        public RTCAuthInfo_Data_Turn turn;

        public String getUserid() {
            return userid;
        }

        public String getNonce() {
            return nonce;
        }

        public String getKey() {
            return key;
        }

        public String getToken() {
            return token;
        }

        public String getAppid() {
            return appid;
        }

        /**
         * Returns the stored array itself, so changes a caller makes to its elements are seen by
         * every other holder of this object.
         */
        public String[] getGslb() {
            return gslb;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setGslb(String[] gslb) {
            this.gslb = gslb;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public RTCAuthInfo_Data_Turn getTurn() {
            return turn;
        }

        public void setTurn(RTCAuthInfo_Data_Turn turn) {
            this.turn = turn;
        }

        /**
         * Also Serializable, for the same reason as the enclosing data block.
         */
        public static class RTCAuthInfo_Data_Turn implements Serializable {
            public String username;
            public String password;

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }
        }
    }
}
