/*
 * Serializable holder for one app's package name, uid and dual-app flag, filled through setters
 * after the no-argument constructor.
 */
package com.vivo.xspace.ui.main;

import java.io.Serializable;

public class HideAppInfo implements Serializable {

    /**
     * Public and written directly with no accessor; stays 0 unless a caller sets it.
     */
    public int visibility = 0;
    private String pkgName;
    private int uid;
    private boolean isDualApp;

    public HideAppInfo() {
    }

    public boolean isDualApp() {
        return isDualApp;
    }

    public void setDualApp(boolean dualApp) {
        isDualApp = dualApp;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

}
