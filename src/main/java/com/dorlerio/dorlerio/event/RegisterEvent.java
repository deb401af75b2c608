/*
 * Holds a phone number, code and password given once at construction. There are no setters, so the
 * values are only read back through the three getters.
 */
package com.dorlerio.dorlerio.event;

public class RegisterEvent {

    private String registerPhone;
    private String registerCode;
    private String registerPass;

    public RegisterEvent(String registerPhone, String registerCode, String registerPass) {
        this.registerPhone = registerPhone;
        this.registerCode = registerCode;
        this.registerPass = registerPass;
    }

    public String getRegisterPhone() {
        return registerPhone;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public String getRegisterPass() {
        return registerPass;
    }
}
