package hms;

import android.app.Activity;

import com.huawei.hms.utils.Checker;

/**
 * Factory for api client
 */
public abstract class ApiClientFactory {
    /**
     * Create new api client
     *
     * @param activity   activity the client is bound to
     * @return api client
     */
    public static ApiProvider create(Activity activity) {
        // Fails fast on a null activity, before any client is built.
        Checker.assertNonNull(activity);
        final HmsApiClient client = new HmsApiClient(activity, new NoApiOptions());

        // Level and SDK version are set before the client is handed out.
        client.setApiLevel(4);
        client.setKitSdkVersion(1);
        return client;
    }
}
