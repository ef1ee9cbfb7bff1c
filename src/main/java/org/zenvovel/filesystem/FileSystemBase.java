/*
 * Empty abstract base type with no fields or methods.
 */
package org.zenvovel.filesystem;

public abstract class FileSystemBase {
}
