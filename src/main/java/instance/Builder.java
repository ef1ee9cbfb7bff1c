/*
 * Collects settings for an OptionsImpl; only the input stream can be set here, so the app id stays
 * null and the mode stays ZERO.
 */
package instance;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.OptionsImpl;

public final class Builder
{

	private String appId;
	private InputStream inputStream;
	private Mode mode;
	private final List entries;
	private final Map values;

	public Builder()
	{
		super();
		mode = Mode.ZERO;
		values = new HashMap();
		entries = new ArrayList();
	}

	public Options build(Context context)
	{
		// Every build call hands over the same value map and entry list, both empty, plus a null
		// last argument.
		return new OptionsImpl(context, appId, mode, inputStream, values, entries, null);
	}

	public Builder setInputStream(InputStream inputstream)
	{
		inputStream = inputstream;
		return this;
	}
}
