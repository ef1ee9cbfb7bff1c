/*
 * Defines a single test that decides whether a FilterItem passes.
 */
package filter;

public interface Filter {
  boolean accept(FilterItem entry);
}
