package textposition;

/**
 * A link target: the model (null for the main text) and the paragraph the label marks.
 */
public final class ModelLabel {
	/**
	 * Null means the main text, so compare with null before using it.
	 */
	public final String model;
	public final int paragraph;

	public ModelLabel(String model, int paragraph) {
		this.model = model;
		this.paragraph = paragraph;
	}
}
