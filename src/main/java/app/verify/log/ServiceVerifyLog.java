/*
 * Single shared LogAdaptor subclass that Logger writes through, built with "ServiceVerifyKit" and
 * 1.
 */
package app.verify.log;

import com.huawei.appgallery.log.LogAdaptor;

public class ServiceVerifyLog extends LogAdaptor {
    public static final ServiceVerifyLog instance = new ServiceVerifyLog();

    private ServiceVerifyLog() {
        super("ServiceVerifyKit", 1);
    }
}
