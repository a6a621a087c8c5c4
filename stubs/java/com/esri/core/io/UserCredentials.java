package com.esri.core.io;

/**
 * Stand-in for ArcGIS Runtime for Android 10.2: a plain holder of a user name and password.
 */
public class UserCredentials {

    private String userName;
    private String password;

    public void setUserAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
