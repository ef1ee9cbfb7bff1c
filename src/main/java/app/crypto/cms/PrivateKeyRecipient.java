/*
 * Provider interface that turns recipient info and a private key into a ContentDecryptor;
 * DefaultPrivateKeyRecipient implements it.
 */
package app.crypto.cms;

import algorithm.RecipientInfo;
import decryption.ContentDecryptor;
import provider.RecipientSpi;

import java.security.PrivateKey;

interface PrivateKeyRecipient
        extends RecipientSpi
{
    ContentDecryptor createDecryptor(RecipientInfo recInfo,
                                                 PrivateKey recipientKey);
}
