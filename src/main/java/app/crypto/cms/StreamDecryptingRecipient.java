/*
 * Recipient that unwraps the content key through AbstractKeyUnwrapper and returns a result that
 * decrypts a data stream with it. The content cipher is made once per unwrap call, and each stream
 * passed to the returned transformer reads through that one cipher.
 */
package app.crypto.cms;

import algorithm.RecipientInfo;
import recipient.DecryptingResult;

import java.io.InputStream;
import java.security.Key;
import java.security.PrivateKey;

import javax.crypto.Cipher;

    public class StreamDecryptingRecipient
            extends AbstractKeyUnwrapper
    {
        public StreamDecryptingRecipient(PrivateKey recipientKey)
        {
            super(recipientKey);
        }

        @Override
        public DecryptingResult unwrap(RecipientInfo encInfo, RecipientInfo encryptedKeyInfo, byte[] encKey)
                throws recipient.KeyUnwrapException
        {
            // Throws KeyUnwrapException before any cipher is created if unwrapping fails.
            Key key = unwrapKey(encInfo, encryptedKeyInfo, encKey);

            // Built from defaultJceHelper, even when jceHelper has been replaced.
            final Cipher cipher = defaultJceHelper.createContentCipher(key, encryptedKeyInfo);

            return new DecryptingResult(new operator.StreamTransformer()
            {
                @Override
                public InputStream transform(InputStream dataIn)
                {
                    // Every transform call wraps its stream around the same cipher instance.
                    return new cipherstream.CipherInputStream2(dataIn, cipher);
                }
            });
        }
    }
