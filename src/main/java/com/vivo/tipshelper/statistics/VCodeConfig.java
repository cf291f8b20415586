/*
 * Holds a ModuleInfo identifier and a support flag that the constructor sets to true and nothing
 * here changes; serializing an instance also requires ModuleInfo to be serializable.
 */
package com.vivo.tipshelper.statistics;

import java.io.Serializable;

import vcode.ModuleInfo;

public class VCodeConfig implements Serializable {
    private boolean vCodeSupport;

    private ModuleInfo vCodeIdentifier;

    public VCodeConfig(ModuleInfo moduleInfo) {
        // 默认打开
        this.vCodeSupport = true;
        this.vCodeIdentifier = moduleInfo;
    }

    public ModuleInfo getVCodeIdentifier() {
        return vCodeIdentifier;
    }

    public boolean isVCodeSupport() {
        return vCodeSupport;
    }
}
