/*
 * Carries four profile strings set in the constructor and read only through getters. The
 * constructor order is address, subrole, description, scale, so callers must pass the arguments in
 * exactly that order.
 */
package com.dorlerio.dorlerio.event;

public class UserProfileEvent {


    private String address;
    private String subrole;
    private String description;
    private String scale;

    public UserProfileEvent(String address, String subrole, String description, String scale) {
        this.address = address;
        this.subrole = subrole;
        this.description = description;
        this.scale = scale;
    }

    public String getAddress() {
        return address;
    }

    public String getSubrole() {
        return subrole;
    }

    public String getDescription() {
        return description;
    }

    public String getScale() {
        return scale;
    }
}
