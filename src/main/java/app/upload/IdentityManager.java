/*
 * Provides a process-wide singleton that answers device and app identity queries using a stored
 * Context. init must come first, because the lookups pass that Context on to the stored-value,
 * sign and device readers. A device id comes from an in-memory cache, then from a persisted random
 * UUID. SIM data comes from a device cache, then from a fresh device read that refills the cache.
 * Several lookups are gated by per-app configuration checks.
 */
package app.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.util.UUID;

public class IdentityManager {

    private static IdentityManager instance;

    private Context context;

    public static IdentityManager getInstance() {
        // Every call takes the class lock, even once the instance exists, so two threads cannot
        // create separate instances.
        synchronized (IdentityManager.class) {
            if (instance == null) {
                instance = new IdentityManager();
            }
            return instance;
        }
    }

    public void init(Context context) {
        // Only the first non-null Context is kept and later calls are ignored, so the instance
        // stays bound to that Context.
        if (this.context == null) {
            this.context = context;
        }
    }


    public String getStoredValue(String baseId, String baseKey) {
        return StoredValues.read(context, baseId, baseKey);
    }


    public String getSecureValue(String baseId, String baseKey) {
        return StoredValues.readSecure(context, baseId, baseKey);
    }


    public SignResult createSignInfo(String packageName, String appId) {
        // Builds a resolver bound to this package and app, so its permission flags and id getters
        // answer for that pair.
        return new RequestParams(packageName, appId).resolve(context);
    }


    public String getTokenId(String appId, String packageName) {
        return AppIdentity.getTokenId(appId, packageName);
    }

    public String getEncodedSignature(String packageName, String appId) {
        return AppIdentity.getEncodedSignature(packageName, appId);
    }


    public String getDeviceId(boolean isCollectImei) {
        // When collection is off, this returns an empty string rather than null, without touching
        // the cache or the stored id.
        if(isCollectImei == false) return("");

        String deviceId = SdkGlobals.getCachedUuid();
        if(TextUtils.isEmpty(deviceId)) {
            // fall back to a persisted random id, creating it on first use
            String uuidKey = "uuid";
            String uuidValue = SharedPrefsUtil.getString(context, "global_v2",
                    uuidKey, "");
            if (TextUtils.isEmpty(uuidValue)) {
                // A UUID string has 36 characters including four hyphens, so the stored id is 32
                // hex characters.
                uuidValue = UUID.randomUUID().toString().replace("-", "");
                SharedPrefsUtil.putString(context, "global_v2",
                        uuidKey, uuidValue);
            }
            // Caching the id lets later calls skip the preferences read.
            SdkGlobals.setCachedUuid(uuidValue);
            deviceId = uuidValue;
        }
        return deviceId;
    }


    public Pair getSimInfo(String packageName, String appId) {
        if (ConfigChecker.isSimInfoEnabled(packageName, appId)) {
            String imsi = ConfigHolder.getInstance().getDeviceCache().getImsi();
            String ssaid = ConfigHolder.getInstance().getDeviceCache().getSsaid();
            // Both cached values must be non-empty to skip the device read; if either is missing,
            // both are read again and overwritten.
            if(!TextUtils.isEmpty(imsi) && !TextUtils.isEmpty(ssaid)) {
                return new Pair<String, String>(imsi, ssaid);
            }
            Pair<String, String> result = DeviceInfoUtil.readSimInfo(context);
            ConfigHolder.getInstance().getDeviceCache().setImsi(result.first);
            ConfigHolder.getInstance().getDeviceCache().setSsaid(result.second);
            return result;
        } else {
            // When disabled, this returns two empty strings, so callers can read first and second
            // without a null check.
            return new Pair<String, String>("", "");
        }
    }


    private static class RequestParams extends DeviceIdResolver{
        String packageName;
        String appId;

        public RequestParams(String packageName, String appId) {
            this.packageName = packageName;
            this.appId = appId;
        }

        @Override
        public String getImei() {
            return ConfigChecker.getImei(packageName, appId);
        }

        @Override
        public String hash(String str) {
            return digest.DigestUtil.hash(str);
        }

        @Override
        public int getPermissionFlags() {
            // Builds a bit mask: 4 for a unique device id, 2 for the advertising id, 1 for phone
            // state, so allowing the first and the last gives 5.
            int mode = 0;
            if(ConfigChecker.isUniqueDeviceIdAllowed(packageName, appId)) {
                mode = mode | 4;
            }
            if(ConfigChecker.isAdvertisingIdAllowed(packageName, appId)) {
                mode = mode | 2;
            }
            if(ConfigChecker.isPhoneStateAllowed(packageName, appId)){
                mode = mode | 1;
            }
            return mode;
        }

        @Override
        public String getSerialNumber() {
            return ConfigChecker.getSerialNumber(packageName, appId);
        }

        @Override
        public String getUdid() {
            return ConfigChecker.getUdid(packageName, appId);
        }
    }
}
