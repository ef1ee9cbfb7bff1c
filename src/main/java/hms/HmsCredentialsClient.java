package hms;

import android.content.Context;

import com.huawei.hms.common.internal.BaseHmsClient;
import com.huawei.hms.common.internal.ClientSettings;
import com.huawei.hms.common.internal.HmsClient;

/**
 * HMS credentials client
 */
public class HmsCredentialsClient extends HmsClient {
    /**
     * Create HMS credentials client
     *
     * @param context                   context
     * @param clientSettings            settings
     * @param connectionFailedListener  on connection failure
     * @param connectionCallbacks       connection callbacks
     */
    public HmsCredentialsClient(Context context, ClientSettings clientSettings, BaseHmsClient.OnConnectionFailedListener connectionFailedListener, BaseHmsClient.ConnectionCallbacks connectionCallbacks) {
        // Passes everything unchanged to HmsClient; this class only adds its own minimum version.
        super(context, clientSettings, connectionFailedListener, connectionCallbacks);
    }

    @Override
    public int getMinApkVersion() {
        // Fixed minimum version reported to the base client, separate from the value
        // CredentialsClient returns.
        return 20701200;
    }
}
