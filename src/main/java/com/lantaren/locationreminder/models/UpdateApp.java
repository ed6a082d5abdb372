/*
 * Data for one update notice, which Utility.showUpdateDialog fills from stored JSON with Gson by
 * matching JSON keys to these field names.
 */
package com.lantaren.locationreminder.models;

/**
 * An update notice: shown when serverVersionCode is above the app's versionCode.
 */
public class UpdateApp {

    /**
     * Left at 0 when the JSON lacks it, so such an entry is never above a positive versionCode.
     */
    private int serverVersionCode;
    private String updateTitle;
    private String updateMsg;

    public int getServerVersionCode() {
        return serverVersionCode;
    }

    public void setServerVersionCode(int serverVersionCode) {
        this.serverVersionCode = serverVersionCode;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }
}
