/*
 * Parsed content of a login QR code: a phone number and a token, readable through getters.
 */
package com.valretro.pdaunity.model;

import java.io.Serializable;

/**
 * 登录二维码内容
 */
public class LoginScanData implements Serializable {

    private String phone;
    private String token;

    public String getPhone() {
        return phone;
    }

    public String getToken() {
        return token;
    }
}
