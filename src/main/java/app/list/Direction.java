package app.list;

/**
 * Which way the keyboard cursor moves from the selected element.
 */
public enum Direction {
	up, down, leftToRight, rightToLeft
}
