/*
 * Empty abstract class with no members.
 */
package org.zenvovel.book;

public abstract class BookBase {}
