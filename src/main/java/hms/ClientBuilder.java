/*
 * Produces HmsCredentialsClient instances through the AbstractClientBuilder hook.
 */
package hms;

import android.content.Context;

import com.huawei.hms.common.internal.AbstractClientBuilder;
import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;

/**
 * Client Builder
 */
public class ClientBuilder extends AbstractClientBuilder {
    @Override
    public HmsCredentialsClient buildClient(Context context, ClientSettings clientSettings, BaseHmsClient.OnConnectionFailedListener connectionFailedListener, BaseHmsClient.ConnectionCallbacks connectionCallbacks) {
        // The arguments pass through unchanged; the constructor takes the failure listener before
        // the callbacks, the same order as this method's parameters.
        return new HmsCredentialsClient(context, clientSettings, connectionFailedListener, connectionCallbacks);
    }
}
