package com.zendeza.zytnote.model.jbean;

/**
 * Answer of user/mail: the code sent to the address, which the client compares with the one typed.
 */
public class VerifycodeBean {
    private String verify_code;

    public String getVerify_code() {
        return verify_code;
    }
}
