package license;

/**
 * Stand-in for the app store's licence server, which cannot be reached here: it always refuses.
 */
final class StoreLicenseCheck extends LicenseCheck {
  StoreLicenseCheck(LicenseManager manager) {
    super(manager);
  }

  @Override
  protected void performCheck() {
    setState(State.denied);
  }

  @Override
  protected boolean checkLicense(boolean doStart) {
    return false;
  }

  @Override
  protected void reset() {
  }
}
