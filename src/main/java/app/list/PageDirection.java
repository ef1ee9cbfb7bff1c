/*
 * Three values naming the previous, current and next page.
 */
package app.list;

public enum PageDirection
{
    previous,
    current,
    next
}
