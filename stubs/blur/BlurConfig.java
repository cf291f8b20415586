// Stand-in for the vendor blur library's settings blur.BlurConfig (not on Maven Central): how far
// the source is scaled down and the blur radius in pixels of the scaled image.
package blur;

public class BlurConfig {
    public float scale = 0.1f;
    public int radius = 8;

    public BlurConfig() {
    }
}
