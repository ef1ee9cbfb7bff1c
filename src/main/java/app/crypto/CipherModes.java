/*
 * Maps a boolean to a CipherMode: true gives ENCRYPTION, false gives DECRYPTION.
 */
package app.crypto;

import app.cipher.CipherMode;

abstract class CipherModes {
    static CipherMode toCipherMode(boolean encrypt) {
        return encrypt ? CipherMode.ENCRYPTION : CipherMode.DECRYPTION;
    }
}
