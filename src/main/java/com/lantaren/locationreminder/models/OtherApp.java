/*
 * Holds one listed app's id, name, description, image URL and store URL as plain strings, with a
 * getter and setter for each. Nothing is checked, and each field stays null until it is set.
 */
package com.lantaren.locationreminder.models;

public class OtherApp {

    private String appId;
    private String appName;
    private String appDescription;
    private String appImageUrl;
    private String appUrl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppImageUrl() {
        return appImageUrl;
    }

    public void setAppImageUrl(String appImageUrl) {
        this.appImageUrl = appImageUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }
}
