/*
 * Wraps an INetworkPolicyManager binder object that is reached by reflection. Factory turns an
 * IBinder into the service interface through Stub.asInterface, and setUidFirewall calls
 * setUidFirewallForUserChain on that object and casts the reflective result to boolean.
 */
package net.weldavik;

import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import com.vivo.xspace.common.data.utils.CompatTarget;

public class NetworkPolicyProxy {
    public static final CompatTarget reflector = CompatTarget.create(
            "android.net.INetworkPolicyManager");

    private final Object service;

    public NetworkPolicyProxy(Object service) {
        this.service = service;
    }

    /**
     * The signature is given as int, String, List, so the lookup targets a List parameter even
     * though an ArrayList is passed.
     */
    public boolean setUidFirewall(int rule, String chain, ArrayList<Integer> uids) {
        return (boolean) reflector.invokeMethod(service, "setUidFirewallForUserChain",
                new Class[]{int.class, String.class, List.class},
                new Object[]{rule, chain, uids});
    }

    public static class Factory {
        public static final CompatTarget reflector = CompatTarget.create(
                "android.net.INetworkPolicyManager$Stub");

        public static NetworkPolicyProxy wrap(IBinder binder) {
            return new NetworkPolicyProxy(reflector.invokeStaticMethod("asInterface",
                    new Class[]{IBinder.class}, new Object[]{binder}));
        }
    }
}
