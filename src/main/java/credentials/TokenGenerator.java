/*
 * Makes random session tokens for client options.
 */
package credentials;

import android.util.Base64;

import java.security.SecureRandom;

public abstract class TokenGenerator {
    /**
     * One shared generator serves every call.
     */
    private static final SecureRandom random = new SecureRandom();

    /**
     * Generates random token
     *
     * @return random token
     */
    public static String generateToken() {
        byte[] randomBytes = new byte[16];

        random.nextBytes(randomBytes);
        // The 16 bytes (128 bits) become 22 characters without padding, using '-' and '_' and no
        // line breaks.
        return Base64.encodeToString(randomBytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
