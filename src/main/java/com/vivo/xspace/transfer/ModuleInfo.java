/*
 * Holds one transfer module's identity: its id, package name and the profile user it belongs to,
 * plus an enabled flag. Equality and hashing use only the three identity fields, so toggling
 * enabled does not change an instance's place in a set or map.
 */
package com.vivo.xspace.transfer;

import app.fileutil.ProfileUserUtils;

import java.util.Objects;

public class ModuleInfo {
    private int moduleId = -1;
    private String packageName = "";

    private boolean enabled = false;
    /* user-id of profile user. */
    private int userId = ProfileUserUtils.profileUserId;

    public int getModuleId() {
        return moduleId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    boolean isValid() {
        // -1 is the default, so an instance is invalid until setModuleId gives it another id.
        return this.moduleId != -1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ModuleInfo that = (ModuleInfo) o;
        return moduleId == that.moduleId &&
                userId == that.userId &&
                Objects.equals(packageName, that.packageName);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setPackageName(String name) {
        this.packageName = name;
    }

    @Override
    public int hashCode() {
        return Objects.hash(moduleId, packageName, userId);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String buildKey() {
        // userId is left out, so modules that differ only by user produce the same key; for
        // example, package "a" with id 5 gives "a-5".
        return packageName + "-"
                + moduleId;
    }

    @Override
    public String toString() {
        return "ETModuleInfo{" +
                "mId=" + moduleId +
                ", mPackageName='" + packageName + '\'' +
                ", mUserId=" + userId + '}';
    }
}
