/*
 * Holds an emergency notice's title, content and URL as plain strings. Nothing is validated and
 * every field stays null until set, so readers must allow for null.
 */
package com.lantaren.locationreminder.models;

public class EmergencyDialog {

    private String emergencyTitle;
    private String emergencyContent;
    private String emergencyNewUrl;

    public String getEmergencyTitle() {
        return emergencyTitle;
    }

    public void setEmergencyTitle(String emergencyTitle) {
        this.emergencyTitle = emergencyTitle;
    }

    public String getEmergencyContent() {
        return emergencyContent;
    }

    public void setEmergencyContent(String emergencyContent) {
        this.emergencyContent = emergencyContent;
    }

    public String getEmergencyNewUrl() {
        return emergencyNewUrl;
    }

    public void setEmergencyNewUrl(String emergencyNewUrl) {
        this.emergencyNewUrl = emergencyNewUrl;
    }
}
