/*
 * Serializable carrier for a single API invocation: which API to run, who calls it and from where,
 * its parameters and cookies, and an authentication flag. The fields are package-private and
 * exposed through plain getters and setters. Because the setters store the references they are
 * given, the data and cookie maps are shared with whoever set them.
 */
package com.allenor.api.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class APIData implements Serializable {

    String api;
    String bubuID;
    String callID; //一次访问ID
    String callSource;
    String caller; //访问者
    /**
     * A raw Map of API parameters; its contents must also be serializable for the whole object to
     * serialize.
     */
    Map data; //api接口参数
    HashMap cookie;
    String server;
    /**
     * An int flag that is 0 until it is set.
     */
    int isAuth;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public HashMap getCookie() {
        return cookie;
    }

    public void setCookie(HashMap cookie) {
        this.cookie = cookie;
    }

    public Map getData() {
        return data;
    }

    public void setData(Map data) {
        this.data = data;
    }

    public int getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(int isAuth) {
        this.isAuth = isAuth;
    }

    public String getBubuID() {
        return bubuID;
    }

    public void setBubuID(String bubuID) {
        this.bubuID = bubuID;
    }

    public String getCallSource() {
        return callSource;
    }

    public void setCallSource(String callSource) {
        this.callSource = callSource;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public String toString() {
        // The server field is left out of this text.
        return "APIData{" +
                "api='" + api + '\'' +
                ", bubuID='" + bubuID + '\'' +
                ", callID='" + callID + '\'' +
                ", callSource='" + callSource + '\'' +
                ", caller='" + caller + '\'' +
                ", data=" + data +
                ", cookie=" + cookie +
                ", isAuth=" + isAuth +
                '}';
    }
}
