/*
 * Holds three fraction resource IDs, 0x7f090000 through 0x7f090002, as int constants.
 */
package com.vivo.xspace;

public final class R$fraction {
    
    public static final int valueTo = 0x7f090000;
    
    public static final int valueTo_empty_compress = 0x7f090001;
    
    public static final int valueTo_storage = 0x7f090002;
    
    private R$fraction() {}
}
