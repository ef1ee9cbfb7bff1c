/*
 * String resource ids for the book info screens, each a constant equal to the matching R.string
 * id. These cover the field labels and the prompts for adding, editing and removing tags and
 * authors.
 */
package bookres;

import org.zenvovel.R;

public abstract class Strings {
	public static final int title = R.string.title;
	public static final int authors = R.string.authors;
	public static final int edit_tags = R.string.edit_tags;
	public static final int language = R.string.language;
	public static final int encoding = R.string.encoding;
	public static final int add_tag = R.string.add_tag;
	public static final int edit_tag = R.string.edit_tag;
	public static final int remove_tag_title = R.string.remove_tag_title;
	public static final int remove_tag_message = R.string.remove_tag_message;
	public static final int edit_authors = R.string.edit_authors;
	public static final int add_author = R.string.add_author;
	public static final int edit_author = R.string.edit_author;
	public static final int remove_author_title = R.string.remove_author_title;
	public static final int remove_author_message = R.string.remove_author_message;
	/**
	 * The constant is named description, but the resource it holds is book_description.
	 */
	public static final int description = R.string.book_description;
}
