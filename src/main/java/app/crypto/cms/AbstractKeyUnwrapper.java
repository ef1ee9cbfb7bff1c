/*
 * Unwraps a content-encryption key for a recipient that holds a private key, on one of two paths
 * chosen by the recipient's algorithm OID. Plain algorithms go through a ContentDecryptor made by
 * the JceHelper, which decrypts the key bytes before the helper rebuilds a Key. Key-agreement
 * algorithms parse encKey, agree a wrapping secret with the sender's ephemeral public key, and
 * unwrap the key with a cipher. Subclasses call unwrapKey and may change the protected fields
 * first.
 */
package app.crypto.cms;

import algorithm.RecipientInfo;
import asn1.AlgorithmOid;
import keyagreement.KeyAgreementInfo;
import keyagreement.WrappedKeyInfo;

import recipient.KeyRecipient;

import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.SecretKey;

import operator.UnwrapException;

public abstract class AbstractKeyUnwrapper
        implements KeyRecipient
{
    /**
     * Passed to every decryptor on the plain path; the key-agreement path does not read it.
     */
    protected boolean strictMode;
    protected JceHelper defaultJceHelper;
    /**
     * Raw map whose keys are cast to AlgorithmOid and values to String, so other types fail with
     * ClassCastException during unwrapKey.
     */
    protected Map attributes = new HashMap();
    /**
     * When true, plain-path keys are handed to jceHelper.storeKey; the key-agreement path never
     * stores.
     */
    protected boolean keyStoringEnabled;
    /**
     * Does all unwrapping work; it starts as the same object as defaultJceHelper.
     */
    protected JceHelper jceHelper;
    private PrivateKey privateKey;

    public AbstractKeyUnwrapper(PrivateKey recipientKey)
    {
        this.privateKey = KeyWrapSupport.asPrivateKey(recipientKey);
        this.keyStoringEnabled = false;
        this.defaultJceHelper = new JceHelper(new DefaultPrivateKeyRecipient());
        this.jceHelper = defaultJceHelper;
    }

    /**
     * Each failure on the key-agreement path, and each UnwrapException on the plain path, is
     * rethrown as KeyUnwrapException.
     */
    protected Key unwrapKey(RecipientInfo recipientCryptoInfo, RecipientInfo encryptedKeyInfo, byte[] encKey)
            throws recipient.KeyUnwrapException
    {
        if (!KeyWrapSupport.isKeyAgreementAlgorithm(recipientCryptoInfo.getAlgorithmOid()))
        {
            decryption.ContentDecryptor decryptor = jceHelper
                    .createDecryptor(recipientCryptoInfo, privateKey)
                    .withStrictMode(strictMode);
            // Every attribute is applied to the new decryptor before decryption.
            if (!attributes.isEmpty())
            {
                for (Iterator it = attributes.keySet().iterator(); it.hasNext(); )
                {
                    AlgorithmOid algOid = (AlgorithmOid)it.next();
                    decryptor.setAttribute(algOid, (String)attributes.get(algOid));
                }
            }

            try
            {
                byte[] decryptedKeyBytes = decryptor.decrypt(encryptedKeyInfo, encKey);
                // The key's algorithm comes from encryptedKeyInfo, not from the recipient's
                // algorithm.
                Key key = jceHelper.createKey(encryptedKeyInfo.getAlgorithmOid(), decryptedKeyBytes);
                if (keyStoringEnabled)
                {
                    jceHelper.storeKey(encryptedKeyInfo, key);
                }
                return key;
            }
            catch (UnwrapException e)
            {
                throw new recipient.KeyUnwrapException("exception unwrapping key: " + e.getMessage(), e);
            }
        }
        else
        {
            // Derive a wrapping key from the ephemeral public key, then unwrap the content key with it.
            try
            {
                KeyAgreementInfo agreementInfo = KeyAgreementInfo.parse(encKey);
                keyagreement.EphemeralKeyInfo ephemeralKeyInfo = agreementInfo.getEphemeralKeyInfo();
                PublicKey ephemeralPublicKey = jceHelper.createKeyFactory(recipientCryptoInfo.getAlgorithmOid()).generatePublic(
                        new X509EncodedKeySpec(ephemeralKeyInfo.getPublicKeyInfo().getEncoded()));
                KeyAgreement keyAgreement = jceHelper.createKeyAgreement(recipientCryptoInfo.getAlgorithmOid());
                // The same user keying material also goes into the wrap parameters, so both steps
                // use the same value.
                keyAgreement.init(privateKey, new spec.UserKeyingMaterialSpec(ephemeralKeyInfo.getUserKeyingMaterial()));
                keyAgreement.doPhase(ephemeralPublicKey, true);
                // The secret is derived for the wrap algorithm that the cipher on the next line is
                // built for.
                SecretKey secretKey = keyAgreement.generateSecret(keyagreement.EcOids.keyAgreementWrap.getId());
                Cipher wrapCipher = jceHelper.createCipher(keyagreement.EcOids.keyAgreementWrap);
                wrapCipher.init(Cipher.UNWRAP_MODE, secretKey,
                        new spec.KeyWrapParameterSpec(ephemeralKeyInfo.getKeyWrapAlgorithm(), ephemeralKeyInfo.getUserKeyingMaterial()));
                WrappedKeyInfo wrappedKeyInfo = agreementInfo.getWrappedKeyInfo();
                byte[] wrappedKeySpec = keyutil.KeyFactoryHelper.createWrappedKeySpec(wrappedKeyInfo.getEncryptionAlgorithm(), wrappedKeyInfo.getEncryptedKey());
                // The result is a secret key named for the content algorithm of encryptedKeyInfo.
                return wrapCipher.unwrap(wrappedKeySpec, jceHelper.getAlgorithmName(encryptedKeyInfo.getAlgorithmOid()), Cipher.SECRET_KEY);
            }
            catch (Exception e)
            {
                throw new recipient.KeyUnwrapException("exception unwrapping key: " + e.getMessage(), e);
            }
        }
    }
}
