/*
 * Holds one APN entry as plain text fields with getter and setter pairs and no logic of its own.
 * Every field, including numeric-looking ones such as port and mcc, is a String that stays null
 * until set. Callers therefore decide how blanks and numbers are written.
 */
package com.evrovel.hardware.scanner.yto;

/**
 * APN 设置信息，由 YTODeviceControler.setAPN 以 json 发给设备
 */
public class APNVO {

    /**
     * The accessors store and return references as given. Nothing is trimmed, validated or
     * defaulted, so an unset field reads back as null.
     */
    private String apn;
    private String authtype;
    private String current;
    private String mcc;
    private String mmsc;
    private String mmsport;
    private String mmsproxy;
    private String mnc;
    private String name;
    private String numeric;
    /**
     * The password is held as an ordinary String like every other field, and getPassword returns
     * it as stored.
     */
    private String password;
    /**
     * port and mmsport keep whatever text they are given; nothing checks that they parse as
     * numbers.
     */
    private String port;
    private String proxy;
    private String server;
    private String type;
    private String user;

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getAuthtype() {
        return authtype;
    }

    public void setAuthtype(String authtype) {
        this.authtype = authtype;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMmsc() {
        return mmsc;
    }

    public void setMmsc(String mmsc) {
        this.mmsc = mmsc;
    }

    public String getMmsport() {
        return mmsport;
    }

    public void setMmsport(String mmsport) {
        this.mmsport = mmsport;
    }

    public String getMmsproxy() {
        return mmsproxy;
    }

    public void setMmsproxy(String mmsproxy) {
        this.mmsproxy = mmsproxy;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
