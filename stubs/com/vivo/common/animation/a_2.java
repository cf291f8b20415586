// Stand-in for the vendor framework's search animation control com.vivo.common.animation.a_2
// (obfuscated name; device framework, not on Maven Central). SearchView hands it out through
// getSearchControl(); a_3 is the type of its animation listener.
package com.vivo.common.animation;

public class a_2 {
    private final SearchView mSearchView;

    a_2(SearchView searchView) {
        mSearchView = searchView;
    }

    /** Listener for the search view's switch animation. */
    public interface a_3 {
    }
}
