/*
 * Single logging front that sends error, warning and info messages to ServiceVerifyLog when the
 * LogAdaptor class can be loaded, and to android.util.Log otherwise. The check runs once, when the
 * eager instance is built.
 */
package app.verify.log;

import android.util.Log;

public class Logger {
    
    public static final Logger instance = new Logger();
    private boolean logAdaptorAvailable;
    
    private Logger() {
        try {
            // ServiceVerifyLog extends this class, so it is only used after the class has been
            // found.
            Class.forName("com.huawei.appgallery.log.LogAdaptor");
            this.logAdaptorAvailable = true;
        } catch (ClassNotFoundException e) {
            this.logAdaptorAvailable = false;
        }
    }
    
    public void logError(String tag, String msg) {
        // Each method takes the same branch, because the flag never changes after construction.
        if (this.logAdaptorAvailable) {
            ServiceVerifyLog.instance.e(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
    
    
    public void logErrorWithThrowable(String tag, String msg, Throwable tr) {
        if (this.logAdaptorAvailable) {
            ServiceVerifyLog.instance.e(tag, msg, tr);
        } else {
            Log.e(tag, msg, tr);
        }
    }
    
    public void logInfo(String tag, String msg) {
        if (this.logAdaptorAvailable) {
            ServiceVerifyLog.instance.i(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }
    
    public void logWarning(String tag, String msg) {
        if (this.logAdaptorAvailable) {
            ServiceVerifyLog.instance.w(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }
}
