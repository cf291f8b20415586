/*
 * Contract for a view that reports whether it is currently expanded.
 */
package app.expand;

public interface Expandable {
  boolean isExpanded();
}
