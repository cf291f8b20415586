/*
 * Holds five device status strings and renders them as a JSON-shaped object string.
 */
package com.vivo.xspace.common.data.utils;

public class DeviceStatus {
    private String wifi;
    private String mobile;
    private String gps;
    private String camera;
    private String microphone;

    public DeviceStatus(String wifi, String mobile, String gps, String camera, String microphone) {
        this.wifi = wifi;
        this.mobile = mobile;
        this.gps = gps;
        this.camera = camera;
        this.microphone = microphone;
    }

    @Override
    public String toString() {
        // Values are inserted as-is with no escaping, a null field becomes the text null inside
        // quotes (e.g. "gps":"null"), and the microphone value is written under the key "micr".
        return "{\"WiFi\":\"" + wifi +
                "\",\"mobile\":\"" + mobile +
                "\",\"gps\":\"" + gps +
                "\",\"camera\":\"" + camera +
                "\",\"micr\":\"" + microphone +
                "\"}";
    }
}
