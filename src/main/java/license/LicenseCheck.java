/*
 * Base for one licence source, tracking its State from created through in_progress to allowed or
 * denied. Subclasses do the work in performCheck and report through setState, which makes the
 * manager re-evaluate.
 */
package license;

public abstract class LicenseCheck {
  public enum State {created, in_progress, allowed, denied}
  protected final LicenseManager manager;
  private volatile State state = State.created;

  protected LicenseCheck(LicenseManager manager) {
    this.manager = manager;
  }

  protected abstract void performCheck();
  protected abstract boolean checkLicense(boolean doStart);
  protected abstract void reset();

  final boolean isAllowed() {
    switch (state) {
      case allowed:
        return true;
      case denied:
        return false;
      default:
        // While a check is created or in progress, a true checkLicense(true) is cached as allowed
        // without notifying the manager.
        if (checkLicense(true)) {
          state = State.allowed;
          return true;
        }
        return false;
    }
  }

  protected final void setState(State state) {
    this.state = state;
    manager.updateLicense();
  }

  final void startCheck() {
    // Only a created check starts, so repeated updateLicense passes cannot run performCheck twice.
    if (state != State.created) return;
    state = State.in_progress;
    performCheck();
  }

  final State getState() {
    return state;
  }
}
