// Stand-in for the vendor scroll-bar library's touch callback com.torviria.widget.scrollbar.TouchPredicate (not on Maven Central).
package com.torviria.widget.scrollbar;

/** Gets each touch event; returns true when it took the event. */
public interface TouchPredicate<T> {
    boolean test(T t);
}
