/*
 * Holds identifier values and per-identifier enable flags for reporting. The IMEI, serial number
 * and UDID flags can be set here, while the remaining fields are exposed read-only.
 */
package app.upload;

public class ReportSettings {

    private String guid;

    private String oaid;

    private String udid;

    private String serialNumber;

    /**
     * All flags start false until their setters run.
     */
    private boolean imeiEnabled;

    private boolean snEnabled;

    private boolean udidEnabled;

    private boolean oaidEnabled;

    public String getGuid() {
        return guid;
    }

    public String getOaid() {
        return oaid;
    }

    public String getUdid() {
        return udid;
    }


    public void setImeiEnabled(boolean enabled) {
        imeiEnabled = enabled;
    }

    public void setSnEnabled(boolean enabled) {
        snEnabled = enabled;
    }


    public void setUdidEnabled(boolean udidEnabled) {
        this.udidEnabled = udidEnabled;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean isOaidEnabled() {
        return oaidEnabled;
    }

    public boolean isImeiEnabled() {
        return imeiEnabled;
    }

    public boolean isSnEnabled() {
        return snEnabled;
    }

    public boolean isUdidEnabled() {
        return udidEnabled;
    }
}
