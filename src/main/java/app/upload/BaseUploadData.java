/*
 * Base for upload sections that share identity fields. Each field is filled by its own setter, and
 * subclasses read the fields directly because they are protected.
 */
package app.upload;

public abstract class BaseUploadData implements UploadSection {

    /**
     * Each field stays null until its setter runs; nothing here checks for null or empty values.
     */
    protected String sdkVersion;
    protected String packageName;
    protected String channel;
    protected String appId;
    protected String deviceId;
    protected String appName;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
