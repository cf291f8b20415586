// Stand-in for the vendor tips SDK's server environment enum com.vivo.tipshelper.data.NetEnv (not on Maven Central).
package com.vivo.tipshelper.data;

/** Which tips server the SDK talks to: production (user), pre-release or test. */
public enum NetEnv {
    ENV_USER,
    ENV_PRE,
    ENV_TEST
}
