// Stand-in for the vendor framework's resource table vivo.R (vendor ROM framework-res, not in the SDK).
// Its ids are read by name through reflection; this stand-in declares none, so such look-ups fail
// and callers fall back to their defaults.
package vivo;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }
    }
}
