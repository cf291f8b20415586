// Stand-in for the vendor hover library's scene com.vivo.widget.hover.scene.SingleScene (device
// framework widget library, not on Maven Central): one highlight box per target.
package com.vivo.widget.hover.scene;

import com.vivo.widget.hover.base.Scene;

public class SingleScene extends Scene {
}
