/*
 * Static, unsynchronized map from string keys to Resolvers that compute a string from Options;
 * registering an existing key replaces its resolver.
 */
package instance;

import java.util.HashMap;
import java.util.Map;

public abstract class ResolverRegistry
{

	private static final Map resolvers = new HashMap();

	public static Map getResolvers()
	{
		return resolvers;
	}

	public static void register(String key, Resolver resolver)
	{
		resolvers.put(key, resolver);
	}

	public static interface Resolver
	{

		public abstract String resolve(Options options);
	}
}
