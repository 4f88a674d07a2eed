/*
 * An ApplicationInfo for a folder that adds an open flag, false at first, and an owner value.
 */
package com.sec.android.app.twlauncher;

class FolderInfo extends ApplicationInfo {
    boolean opened;
    private int owner;

    FolderInfo() {
        opened = false;
    }

    public void setOwner(int aOwner) {
        owner = aOwner;
    }
    public int getOwner() {
        return owner;
    }
}
