package com.dalrilor.bpen.model;

/**
 * A pen by its Bluetooth name and address ("AA:BB:CC:DD:EE:FF").
 */
public class Pen {

    private final String name;
    private final String address;

    public Pen(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
