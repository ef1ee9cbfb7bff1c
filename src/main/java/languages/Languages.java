package languages;

import android.content.Context;

import java.util.Locale;

import org.zenvovel.R;

/**
 * Languages by code; "other" stands for a language not in the list.
 */
public abstract class Languages {
	public static LocaleResolver byCode(Context context, String code) {
		if ("other".equals(code)) {
			return new LocaleResolver(code, context.getString(R.string.language_other));
		}
		// The display name is in the default locale's language; an empty name falls back to the
		// code.
		final String name = new Locale(code).getDisplayLanguage();
		return new LocaleResolver(code, name.isEmpty() ? code : name);
	}
}
