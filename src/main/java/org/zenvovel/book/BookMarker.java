/*
 * Empty abstract class with no members or behaviour.
 */
package org.zenvovel.book;

public abstract class BookMarker {
}
