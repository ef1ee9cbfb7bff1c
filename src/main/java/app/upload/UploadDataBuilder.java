/*
 * Assembles an upload payload from base, device and app headers plus header extras and the event
 * list. Each header starts from a base-builder default and is then filled with identity data from
 * the IdentityManager singleton and per-app collection config, so IdentityManager must be
 * initialized first. generateUploadData passes its arguments to each builder in a different order,
 * so a change must keep each argument's position.
 */
package app.upload;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class UploadDataBuilder extends BaseUploadDataBuilder {

    protected static BaseHeader buildBaseData(String sdkName, String packageName, String packageName1, String appId) {
        BaseHeader baseData = BaseUploadDataBuilder.createBaseData(sdkName, packageName, packageName1, appId);
        String deviceId = IdentityManager.getInstance().getDeviceId(CollectionConfig.isCollectImei(packageName, packageName1));
        long now = System.currentTimeMillis();
        // Reading the clock once keeps the timestamp and checksum in step; the hash input is the
        // checksum key, then the device id, then the milliseconds as text, joined.
        String checkSum = digest.DigestUtil.hash(SdkGlobals.getChecksumKey() + deviceId + now);
        baseData.setTimestamp(String.valueOf(now));
        baseData.setChecksum(checkSum);
        return baseData;
    }

    protected static DeviceHeader buildDeviceInfo(String packageName, String packageName1) {
        DeviceHeader deviceInfo = BaseUploadDataBuilder.createDeviceInfo(packageName, packageName1);
        SignResult signResult = IdentityManager.getInstance().createSignInfo(packageName, packageName1);
        deviceInfo.setDeviceId(IdentityManager.getInstance().getDeviceId(CollectionConfig.isCollectImei(packageName, packageName1)));
        deviceInfo.setDeviceTag(CollectionConfig.getDeviceTag(packageName, packageName1));
        deviceInfo.setTokenId(IdentityManager.getInstance().getTokenId(packageName, packageName1));
        IdType idType = signResult.getIdType();
        // Only one identifier field is set, chosen by the resolved type; any other type leaves
        // serial number, IMEI and UDID unset, and a null type throws here.
        switch (idType) {
            case SN:
                deviceInfo.setSerialNumber(signResult.getIdValue());
                break;
            case IMEI:
                deviceInfo.setImei(signResult.getIdValue());
                break;
            case UDID:
                deviceInfo.setUdid(signResult.getIdValue());
                break;
            default:
                break;
        }
        return deviceInfo;
    }

    protected static AppHeader buildAppInfo(String packageName, String packageName1, String appId) {
        AppHeader appInfo = BaseUploadDataBuilder.createAppInfo(packageName, packageName1, appId);
        // getSimInfo and getEncodedSignature take this method's second parameter first.
        Pair<String, String> pair = IdentityManager.getInstance().getSimInfo(packageName1, packageName);
        appInfo.setImsi(pair.first);
        appInfo.setSsaid(pair.second);
        appInfo.setSystemInfo(DeviceProps.getSystemInfo());
        appInfo.setEncodedSignature(IdentityManager.getInstance().getEncodedSignature(packageName1, packageName));
        return appInfo;
    }

    public static UploadData generateUploadData(List eventItems, String sdkName, String sdkVersion, String packageName, String packageName1) {
        LogUtil.info("hmsSdk", "generate UploadData");
        UploadData uploadData = BaseUploadDataBuilder.createUploadData(sdkName, sdkVersion);
        // A null from the base builder makes this return null before any identity lookups run.
        if (uploadData == null) {
            return null;
        }
        uploadData.setBaseHeader(buildBaseData(SdkInfo.getInstance().getName(), sdkName, sdkVersion, packageName));
        uploadData.setDeviceHeader(buildDeviceInfo(sdkName, sdkVersion));
        uploadData.setAppHeader(buildAppInfo(sdkVersion, sdkName, packageName1));
        uploadData.setHeaderExtras(CollectionConfig.getHeaderExtras(sdkName, sdkVersion));
        uploadData.setEvents(eventItems);
        return uploadData;
    }

    public static Map buildExtraData(String packageName, String packageName1, String packageName2) {
        Map<String, String> extraData = BaseUploadDataBuilder.buildBaseExtraData(packageName, packageName2);
        Map<String, String> customData =  CollectionConfig.getCustomHeaders(packageName, packageName1);
        // With no custom headers, the base map is returned as is; otherwise custom entries
        // overwrite base entries that share a key.
        if (customData == null) {
            return extraData;
        }
        extraData.putAll(customData);
        return extraData;
    }
}
