// Stand-in for the vendor statistics SDK's module identifier vcode.ModuleInfo (not on Maven Central).
package vcode;

import java.io.Serializable;

/** Identifies the module that reports statistics events. */
public class ModuleInfo implements Serializable {
}
