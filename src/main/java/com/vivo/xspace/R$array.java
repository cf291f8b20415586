/*
 * Holds six int IDs for the array resource group, 0x7f030000 through 0x7f030005, one per field in
 * order, in a final class with a private constructor.
 */
package com.vivo.xspace;

public final class R$array {
    
    public static final int hidden_app_background_time_entries_for_os_eleven = 0x7f030000;
    
    public static final int hidden_app_background_time_values = 0x7f030001;
    
    public static final int launcher_icon_verify_timing_entities = 0x7f030002;
    
    public static final int launcher_icon_verify_timing_entities_tips = 0x7f030003;
    
    public static final int launcher_icon_verify_timing_values = 0x7f030004;
    
    public static final int sort_type = 0x7f030005;
    
    private R$array() {}
}
