/*
 * Read-only configuration: app id, Android Context, Mode and string values looked up by key.
 */
package instance;

import android.content.Context;

public interface Options
{

	public abstract String getAppId();

	public abstract Context getContext();

	public abstract Mode getMode();

	public abstract String getValue(String key);
}
