/*
 * Declares no members; everything comes from LazySupport.
 */
package core;

public abstract class LazyBase extends LazySupport {
}
