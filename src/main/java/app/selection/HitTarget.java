package app.selection;

/**
 * What lies under a point of a painted page.
 */
public enum HitTarget {
	/**
	 * PageView.getHitTargetAt reports link for a linked word or image before word or image.
	 */
	nothing, word, image, link
}
