/*
 * Reads one Social boolean option for each of two services, twitter and goodreads, both defaulting
 * to false, and wraps each in a Service whose isEnabled gives the option's value.
 */
package socials;

import android.content.Context;

import org.zenvovel.config.BooleanOption;
import org.zenvovel.config.ConfigManager;

/**
 * Which sharing services the text offers links to.
 */
public final class SocialSettings {
	public final Service twitter;
	public final Service goodreads;

	public SocialSettings(Context context) {
		final ConfigManager config = ConfigManager.getInstance(context);
		twitter = new Service(config.getBooleanOption("Social", "twitter", false));
		goodreads = new Service(config.getBooleanOption("Social", "goodreads", false));
	}

	public static final class Service {
		private final BooleanOption enabled;

		Service(BooleanOption enabled) {
			this.enabled = enabled;
		}

		/**
		 * Service keeps no copy of the flag; each call asks the option.
		 */
		public boolean isEnabled() {
			return enabled.getBoolean();
		}
	}
}
