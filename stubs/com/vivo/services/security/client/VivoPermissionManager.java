// Stand-in for the vendor framework's permission client com.vivo.services.security.client.VivoPermissionManager
// (vendor ROM only, not on Maven Central). The ROM's permission service keeps, per sensor tag
// ("camera", "audio", "location"), whether the main space and the private space may use it; this
// stand-in keeps that state in the process. Nothing here turns a main-space sensor off, so the
// main space allows each sensor, as a device with no sensor privacy set does.
package com.vivo.services.security.client;

import java.util.HashMap;
import java.util.Map;

public class VivoPermissionManager {
    private static final Map<String, Boolean> XSPACE = new HashMap<>();

    public VivoPermissionManager() {
    }

    public boolean isMainSpaceSensorPrivacyEnabled(String tag) {
        return true;
    }

    public boolean isXspaceSensorPrivacyEnabled(String tag) {
        synchronized (XSPACE) {
            Boolean allowed = XSPACE.get(tag);
            return allowed == null || allowed;
        }
    }

    public void setXspacePrivacy(String tag, boolean allowed) {
        synchronized (XSPACE) {
            XSPACE.put(tag, allowed);
        }
    }
}
