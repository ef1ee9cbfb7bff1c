/*
 * Connects to a remote credentials service. The constructor builds this client's options with a
 * fresh random session token. The client gives ServiceClient the interface descriptor, start
 * action, minimum version and option bundle, and wraps the binder it receives in a
 * CredentialsServiceProxy.
 */
package credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import api.ApiClient;
import auth.CredentialsOptions;
import auth.CredentialsOptionsBuilder;
import common.ServiceClient;
import common.ServiceClientSettings;

public final class CredentialsClient extends ServiceClient {
    private final CredentialsOptions apiOptions;

    public CredentialsClient(Context context, Looper looper, ServiceClientSettings clientSettings, CredentialsOptions options, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.OnConnectionFailedListener connectionFailedCallback) {
        super(context, looper, 68, clientSettings, connectionCallbacks, connectionFailedCallback);

        // A null options argument falls back to CredentialsOptions.DEFAULT, so the builder always
        // starts from a non-null value.
        CredentialsOptionsBuilder apiBuilder = new CredentialsOptionsBuilder(options == null ? CredentialsOptions.DEFAULT : options);

        // Each client instance gets its own token, and apiOptions is final, so getBundle returns
        // the same token for the client's whole lifetime.
        apiBuilder.setSessionToken(TokenGenerator.generateToken());
        this.apiOptions = new CredentialsOptions(apiBuilder);
    }

    @Override
    protected final Bundle getBundle() {
        return apiOptions.toBundle();
    }

    @Override
    protected final String getInterfaceDescriptor() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // This descriptor must match getInterfaceDescriptor; queryLocalInterface returns an object
        // only if one was attached under this name in the same process.
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        // A local CredentialsServiceProxy is reused as is; any other result, including null, gets
        // a new proxy around the raw binder.
        return localInterface instanceof CredentialsServiceProxy ? (CredentialsServiceProxy) localInterface : new CredentialsServiceProxy(binder);
    }
}
