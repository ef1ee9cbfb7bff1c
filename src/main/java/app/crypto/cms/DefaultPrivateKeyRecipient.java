/*
 * Default PrivateKeyRecipient used by AbstractKeyUnwrapper's default JceHelper; it builds a
 * ContentDecryptor from the recipient info and the private key, which asPrivateKey returns
 * unchanged.
 */
package app.crypto.cms;

import algorithm.RecipientInfo;

import java.security.PrivateKey;

class DefaultPrivateKeyRecipient
        extends provider.BaseKeyRecipient implements PrivateKeyRecipient
{
    @Override
    public decryption.ContentDecryptor createDecryptor(RecipientInfo recInfo,
                                                           PrivateKey recipientKey)
    {
        PrivateKey key = KeyWrapSupport.asPrivateKey(recipientKey);
        return new decryption.ContentDecryptor(
                recInfo, key);
    }
}
