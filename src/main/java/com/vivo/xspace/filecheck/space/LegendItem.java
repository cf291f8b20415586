/*
 * Holds a text label paired with an int colour value.
 */
package com.vivo.xspace.filecheck.space;

public class LegendItem {
    public String label;
    public int color;

    public LegendItem(String label, int color) {
        this.label = label;
        this.color = color;
    }
}
