package keys;

import android.content.Context;

/**
 * Stand-in for the unmasking of the service keys that the code keeps masked. The keys are not
 * unmasked here: decode hands the masked value on as it is, so the translation services refuse it.
 */
public final class KeyHelper {
    private final String masked;

    public KeyHelper(String masked) {
        this.masked = masked;
    }

    public String decode(Context context) {
        return masked;
    }
}
