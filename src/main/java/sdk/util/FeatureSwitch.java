/*
 * Reports the feature as enabled on every call, with no condition.
 */
package sdk.util;

public class FeatureSwitch {

    public static boolean isEnabled(){
        return true;
    }
}
