/*
 * Provides a licence check that exists only on the device types listed in create. Once started, it
 * marks itself allowed at once, and checkLicense always answers true.
 */
package license;

import app.list.DeviceType;

public final class DeviceLicenseCheck extends LicenseCheck {
  private DeviceLicenseCheck(LicenseManager manager) {
    super(manager);
  }

  public static DeviceLicenseCheck create(LicenseManager manager) {
    switch (DeviceType.detect()) {
      case ONYX_LIVINGSTONE:
      case ONYX_GOCOLOR7:
      case ONYX_OTHER:
      case PAPERSLATE:
      case INKBOOK_EREADER:
        return new DeviceLicenseCheck(manager);
      default:
        // Other devices get null, which LicenseManager.addCheck skips.
        return null;
    }
  }

  @Override
  protected void performCheck() {
    setState(State.allowed);
  }

  @Override
  protected boolean checkLicense(boolean doStart) {
    return true;
  }

  @Override
  protected void reset() {
  }
}
