/*
 * Abstract handle to an app instance exposing its Context and Options, with static entry points
 * that pass initialization, default lookup and creation from options to InstanceManager.
 */
package instance;

import android.content.Context;
import android.util.Log;

import impl.InstanceManager;

public abstract class AGConnectInstance
{

	public AGConnectInstance()
	{
		super();
	}

	public abstract Context getContext();

	public abstract Options getOptions();

	public static AGConnectInstance getInstance()
	{
		return InstanceManager.getInstance();
	}

	public static AGConnectInstance create(Options options)
	{
		return InstanceManager.create(options);
	}

	public static void initialize(Context context)
	{
		Log.i("AGConnectInstance", "AGConnectInstance#initialize");
		InstanceManager.initialize(context);
	}
}
