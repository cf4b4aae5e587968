/*
 * Stores a paired pen's id, user-facing name and MAC address; PenDaoUtils finds a record by its
 * MAC address and uses the name it holds.
 */
package com.zendeza.zytnote.room.bean;

import androidx.annotation.NonNull;

public class PenEntity {

    /**
     * Marked non-null, so callers must set an id before the entity is stored.
     */
    @NonNull
    private String penId;
    private String name;
    private String macAddress;

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * Can return null when no name was set; PenDaoUtils passes that value straight through.
     */
    public String getName() {
        return name;
    }

    public String getPenId() {
        return penId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPenId(String penId) {
        this.penId = penId;
    }

    @NonNull
    @Override
    public String toString() {
        return "PenEntity{" +
                "penId='" + penId + '\'' +
                ", name='" + name + '\'' +
                ", macAddress='" + macAddress + '\'' +
                '}';
    }
}
