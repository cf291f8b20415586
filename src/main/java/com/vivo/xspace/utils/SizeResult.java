/*
 * A serializable holder that pairs a displayed size text and unit with used and total counts.
 */
package com.vivo.xspace.utils;

import java.io.Serializable;

public class SizeResult implements Serializable {
    public String showSize;
    public String showUnit;
    public long usedSize;
    public long totalSize;
}
