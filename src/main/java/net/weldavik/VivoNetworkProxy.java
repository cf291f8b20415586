/*
 * Same reflective wrapper as NetworkPolicyProxy, aimed at the vendor
 * IVivoNetworkAssistanceService. Factory.wrap converts an IBinder through the Stub's asInterface,
 * and setUidFirewall forwards rule, chain and uid list to setUidFirewallForUserChain.
 */
package net.weldavik;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import com.vivo.xspace.common.data.utils.CompatTarget;

public class VivoNetworkProxy {
    public static final CompatTarget reflector = CompatTarget.create(
            "vivo.app.net.IVivoNetworkAssistanceService");

    private final Object service;

    public VivoNetworkProxy(Object service) {
        this.service = service;
    }

    /**
     * Parameter types are spelled int, String, List to match the declared method; the returned
     * object is cast to boolean, which unboxes it.
     */
    public boolean setUidFirewall(int rule, String chain, ArrayList<Integer> uids) {
        return (boolean) reflector.invokeMethod(service, "setUidFirewallForUserChain",
                new Class[]{int.class, String.class, List.class},
                new Object[]{rule, chain, uids});
    }

    public static class Factory {
        public static final CompatTarget reflector = CompatTarget.create(
                "vivo.app.net.IVivoNetworkAssistanceService$Stub");

        public static VivoNetworkProxy wrap(IBinder binder) {
            return new VivoNetworkProxy(reflector.invokeStaticMethod("asInterface",
                    new Class[]{IBinder.class}, new Object[]{binder}));
        }
    }
}
