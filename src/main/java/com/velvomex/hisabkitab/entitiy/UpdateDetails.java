/*
 * Read by MainActivity, which offers the update only when versionCode is above the installed
 * version code, and shows releaseNotes as the dialog text.
 */
package com.velvomex.hisabkitab.entitiy;

/**
 * The latest version that the update server announces.
 */
public class UpdateDetails {
    private int versionCode;
    private String releaseNotes;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }
}
