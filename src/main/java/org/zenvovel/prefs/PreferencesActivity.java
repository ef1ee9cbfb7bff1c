package org.zenvovel.prefs;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.EInkSettings;
import app.config.ReaderOptions;
import app.main.StringRes;
import app.settings.NavigationSettings;
import app.settings.ScreenOrientationSettings;
import app.settings.StatusBarSettings;
import app.settings.ToastSettings;
import app.storage.FileLocations;
import app.style.StyleLoader;
import config.ImageTapSettings;
import settings.AppSettings;
import settings.TtsSettings;
import translation.TranslationPlugin;

import org.zenvovel.R;
import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigOption;
import org.zenvovel.config.EnumOption;
import org.zenvovel.config.IntegerRangeOption;
import org.zenvovel.config.StringListOption;
import org.zenvovel.config.StringOption;
import org.zenvovel.plugin.library.LibraryConfig;
import org.zenvovel.prefs.tapzones.TapZonesPreference;

/**
 * The settings screen: one screen per option group (its key the group's name in lower case, so
 * the open_screen extra "tts" opens the TTS group), each setting of the settings classes in it,
 * the book folders, each translator's settings, the translator used, and the tap zones editor.
 */
public class PreferencesActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setTitle(StringRes.menuPreferences);
		// The reading screen reloads the settings on any result of its request 21.
		setResult(RESULT_OK);
		// Only on first creation: after a recreate the fragment manager restores the fragment, and
		// a second replace would swap in a fresh one.
		if (state == null) {
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Settings()).commitNow();
		}
	}

	/**
	 * Preference keys are "SimpleClassName.field", or a translator's name in place of the class
	 * name. options maps each key to the option its preference shows.
	 */
	public static class Settings extends PreferenceFragmentCompat {
		private final Map<String, ConfigOption> options = new HashMap<>();
		private PreferenceScreen root;

		// Back in a group shows the top list again; at the top list it closes the screen.
		private final OnBackPressedCallback backToGroups = new OnBackPressedCallback(false) {
			@Override
			public void handleOnBackPressed() {
				setEnabled(false);
				setPreferenceScreen(root);
			}
		};

		@Override
		public void onCreatePreferences(Bundle state, String rootKey) {
			final Context context = requireContext();
			// Set before any preference is added, so each one reads and writes its option through
			// OptionStore instead of shared preferences.
			getPreferenceManager().setPreferenceDataStore(new OptionStore());
			root = getPreferenceManager().createPreferenceScreen(context);
			setPreferenceScreen(root);
			// Tied to the fragment's lifecycle. It stays disabled while the top list shows, so
			// back then closes the activity.
			requireActivity().getOnBackPressedDispatcher().addCallback(this, backToGroups);
			final TapZonesPreference tapZones = new TapZonesPreference(context, null);
			tapZones.setTitle(R.string.tap_zones_title);
			root.addPreference(tapZones);
			for (Object settings : new Object[] {
				StatusBarSettings.getInstance(context), ScreenOrientationSettings.getInstance(context),
				NavigationSettings.getInstance(context), ToastSettings.getInstance(context),
				AppSettings.getInstance(context), ReaderOptions.getInstance(context), EInkSettings.getInstance(context),
				ImageTapSettings.getInstance(context), TtsSettings.getInstance(context),
				StyleLoader.load(context, "Base").baseStyle, LibraryConfig.getInstance(context)
			}) {
				// A public option field x of TtsSettings gets the key "TtsSettings.x" and the
				// title "x".
				addFields(root, settings.getClass().getSimpleName(), settings);
			}
			add(root, "FileLocations.booksPath", "booksPath", FileLocations.getInstance(context).getBooksPathOption());
			// Each translator's settings under its name, and the one used, picked by name.
			final List<TranslationPlugin.Translator> translators = TranslationPlugin.getInstance(context).getTranslators();
			final String[] names = new String[translators.size()];
			for (int i = 0; i < names.length; ++i) {
				names[i] = translators.get(i).name;
				// Two translators with one name give one key; the later option replaces the
				// earlier in options.
				addFields(root, names[i], translators.get(i).settings);
			}
			add(root, "TranslationPlugin.translator", "translator", TranslationPlugin.getInstance(context).translatorOption, names);
			final String screen = requireActivity().getIntent().getStringExtra("open_screen");
			// Only a key that names a group screen opens it; any other value, or none, leaves the
			// top list.
			if (screen != null && root.findPreference(screen) instanceof PreferenceScreen) {
				onNavigateToScreen(root.findPreference(screen));
			}
		}

		@Override
		public void onNavigateToScreen(PreferenceScreen screen) {
			setPreferenceScreen(screen);
			// Back now returns to the top list instead of closing the screen.
			backToGroups.setEnabled(true);
		}

		private void addFields(PreferenceScreen root, String prefix, Object settings) {
			// getFields gives only public fields, inherited ones included; public fields that are
			// not options are passed over.
			for (Field field : settings.getClass().getFields()) {
				if (ConfigOption.class.isAssignableFrom(field.getType())) {
					try {
						add(root, prefix + "." + field.getName(), field.getName(), (ConfigOption) field.get(settings));
					} catch (IllegalAccessException e) {
					}
				}
			}
		}

		/**
		 * A string option with values is picked from them, as an enum option from its constants.
		 */
		private void add(PreferenceScreen root, String key, String title, ConfigOption option, String... values) {
			final Preference preference;
			if (option instanceof BooleanOption) {
				preference = new SwitchPreferenceCompat(requireContext());
			} else if (option instanceof IntegerRangeOption) {
				final SeekBarPreference seekBar = new SeekBarPreference(requireContext());
				seekBar.setMin(((IntegerRangeOption) option).minValue);
				seekBar.setMax(((IntegerRangeOption) option).maxValue);
				seekBar.setShowSeekBarValue(true);
				preference = seekBar;
			} else if (option instanceof EnumOption || values.length > 0) {
				final ListPreference list = new ListPreference(requireContext());
				if (option instanceof EnumOption) {
					// getDeclaringClass gives the enum type even for a constant with its own body,
					// so every constant is offered; putString parses these names back.
					final Enum<?>[] constants = ((EnumOption<?>) option).getValue().getDeclaringClass().getEnumConstants();
					values = new String[constants.length];
					for (int i = 0; i < constants.length; ++i) {
						values[i] = constants[i].name();
					}
				}
				list.setEntries(values);
				list.setEntryValues(values);
				list.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
				preference = list;
			} else if (option instanceof StringOption || option instanceof StringListOption) {
				preference = new EditTextPreference(requireContext());
			} else {
				return;
			}
			// Lower case to match the open_screen extra, while the title keeps the group's own
			// case. The first option of a group makes its screen; later ones reuse it.
			final String groupKey = option.getGroup().toLowerCase();
			PreferenceScreen group = root.findPreference(groupKey);
			if (group == null) {
				group = getPreferenceManager().createPreferenceScreen(requireContext());
				group.setKey(groupKey);
				group.setTitle(option.getGroup());
				root.addPreference(group);
			}
			// Put before the preference is added, because adding it reads its value from
			// OptionStore, which looks the key up here.
			options.put(key, option);
			preference.setKey(key);
			preference.setTitle(title);
			group.addPreference(preference);
		}

		/**
		 * Reads and writes the preferences through the options they show.
		 */
		private final class OptionStore extends PreferenceDataStore {
			/**
			 * defValue is never used. Every key here was put in options by add, and the preference
			 * kind add chose matches the option's class, so the casts hold.
			 */
			@Override
			public boolean getBoolean(String key, boolean defValue) {
				return ((BooleanOption) options.get(key)).getBoolean();
			}

			@Override
			public void putBoolean(String key, boolean value) {
				((BooleanOption) options.get(key)).setBoolean(value);
			}

			@Override
			public int getInt(String key, int defValue) {
				return ((IntegerRangeOption) options.get(key)).getValue();
			}

			@Override
			public void putInt(String key, int value) {
				((IntegerRangeOption) options.get(key)).setValue(value);
			}

			@Override
			public String getString(String key, String defValue) {
				// A list option shows one entry a line: ["a", "b"] becomes "a\nb". A string option
				// with values reads like any other string option.
				final ConfigOption option = options.get(key);
				if (option instanceof StringListOption) {
					return TextUtils.join("\n", ((StringListOption) option).getValue());
				}
				return option instanceof EnumOption ? ((EnumOption<?>) option).getValue().name() : ((StringOption) option).getValue();
			}

			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void putString(String key, String value) {
				final ConfigOption option = options.get(key);
				if (option instanceof EnumOption) {
					final EnumOption enumOption = (EnumOption) option;
					// Enum.valueOf throws for a name that is no constant; the list offers only
					// constant names.
					enumOption.setValue(Enum.valueOf(enumOption.getValue().getDeclaringClass(), value));
				} else if (option instanceof StringListOption) {
					// One entry a line (a book folder); a path stands for its file URI.
					final List<String> entries = new ArrayList<>();
					for (String line : value.split("\n")) {
						line = line.trim();
						if (!line.isEmpty()) {
							entries.add(line.startsWith("/") ? Uri.fromFile(new File(line)).toString() : line);
						}
					}
					((StringListOption) option).setValue(entries);
				} else {
					((StringOption) option).setValue(value);
				}
			}
		}
	}
}
