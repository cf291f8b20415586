// Stand-in for the vendor hover library's scene base class com.vivo.widget.hover.base.Scene (device
// framework widget library, not on Maven Central): how a hover target is highlighted.
package com.vivo.widget.hover.base;

public abstract class Scene {
}
