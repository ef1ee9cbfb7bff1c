/*
 * Declares an abstract class with no fields or methods.
 */
package org.geometerplus.fbreader.plugin.base;

public abstract class PluginBaseHolder {
}
