/*
 * Lets the book info activity tell a row to redraw after the book changes.
 */
package org.zenvovel.library.book;

interface Refreshable {
    void refresh();
}
