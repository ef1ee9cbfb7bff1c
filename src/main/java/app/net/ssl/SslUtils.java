/*
 * Provides the TLS pieces for HTTPS connections: the platform's default hostname verifier and an
 * SSLSocketFactory that uses a BKS truststore loaded from the app's assets.
 */
package app.net.ssl;

import android.content.Context;

import com.huawei.hms.framework.network.grs.GrsApp;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import tls.BksSslSocketFactory;
import tls.BksKeyStore;

public abstract class SslUtils
{

    /**
     * Read once when the class loads, so later calls to setDefaultHostnameVerifier do not change
     * it.
     */
    private static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public static HostnameVerifier getHostnameVerifier()
    {
        return hostnameVerifier;
    }

    /**
     * Builds a new truststore and factory on each call; any IOException, NoSuchAlgorithmException
     * or KeyManagementException comes back as an AssertionError, an Error that callers catching
     * Exception will not catch.
     */
    public static SSLSocketFactory createSslSocketFactory(Context context)
    {
        SSLSocketFactory result;

        try
        {
            InputStream in;
            BksKeyStore truststore;

            in = context.getAssets().open(GrsApp.getInstance().getBrand("/") + "grs_sp.bks");
            truststore = new BksKeyStore(in, "");
            result = new BksSslSocketFactory(truststore);
        }
        catch(IOException | NoSuchAlgorithmException | KeyManagementException e)
        {
            throw new AssertionError(e);
        }

        return result;
    }
}
