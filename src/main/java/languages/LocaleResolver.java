package languages;

import java.util.ArrayList;
import java.util.List;

/**
 * A language a book can be marked with: its code and its display name, ordered by name.
 */
public final class LocaleResolver implements Comparable<LocaleResolver> {
	public final String code;
	public final String name;

	LocaleResolver(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * The codes a book's language code stands for, most specific first: "en-US" gives "en-us" and
	 * "en".
	 */
	public static List<String> relatedCodes(String code) {
		final List<String> codes = new ArrayList<>();
		// Underscores count as dashes: "pt_BR" gives "pt-br" and "pt".
		final String lower = code.toLowerCase().replace('_', '-');
		codes.add(lower);
		final int dash = lower.indexOf('-');
		// dash > 0, so a leading dash adds no empty code; a code without a dash gives just itself.
		if (dash > 0) {
			codes.add(lower.substring(0, dash));
		}
		return codes;
	}

	@Override
	public int compareTo(LocaleResolver other) {
		final int byName = name.compareTo(other.name);
		return byName != 0 ? byName : code.compareTo(other.code);
	}

	@Override
	public boolean equals(Object other) {
		// equals and hashCode use the code only, while ordering goes by name first.
		return other instanceof LocaleResolver && code.equals(((LocaleResolver) other).code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}
}
