/*
 * Static helpers for recipient unwrapping: fixed sets of algorithm OIDs filled once when the class
 * loads, a membership test that picks the key-agreement path, a private-key pass-through, and a
 * parameter encoder that reports IOException as KeyUnwrapException. All state is static and is
 * only read after the initializer.
 */
package app.crypto.cms;

import asn1.DerOutputStream;
import asn1.AlgorithmOid;
import content.ContentOids;
import keyagreement.EcOids;
import nist.NistOids;
import provider.AlgorithmParamsEncoder;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.PrivateKey;
import java.util.HashSet;
import java.util.Set;

abstract class KeyWrapSupport
{
    /**
     * Raw sets; membership relies on AlgorithmOid's equals and hashCode.
     */
    private static final Set aeadKeyWrapAlgorithms = new HashSet();
    private static final Set cbcKeyWrapAlgorithms = new HashSet();
    private static final Set keyAgreementAlgorithms = new HashSet();

    /**
     * Runs once at class load, before any helper can be called, so the sets are complete when
     * read.
     */
    static
    {
        aeadKeyWrapAlgorithms.add(ContentOids.aeadKeyWrap);
        aeadKeyWrapAlgorithms.add(NistOids.aeadKeyWrapFirst);
        aeadKeyWrapAlgorithms.add(NistOids.aeadKeyWrapSecond);
        aeadKeyWrapAlgorithms.add(NistOids.aeadKeyWrapThird);
        aeadKeyWrapAlgorithms.add(NistOids.aeadKeyWrapFourth);

        cbcKeyWrapAlgorithms.add(ContentOids.cbcKeyWrap);
        cbcKeyWrapAlgorithms.add(ContentOids.cbcKeyWrapVariant);
        cbcKeyWrapAlgorithms.add(NistOids.cbcKeyWrapFirst);
        cbcKeyWrapAlgorithms.add(NistOids.cbcKeyWrapFirstVariant);
        cbcKeyWrapAlgorithms.add(NistOids.cbcKeyWrapSecond);
        cbcKeyWrapAlgorithms.add(NistOids.cbcKeyWrapSecondVariant);
        cbcKeyWrapAlgorithms.add(NistOids.cbcKeyWrapThird);
        cbcKeyWrapAlgorithms.add(NistOids.cbcKeyWrapThirdVariant);
        cbcKeyWrapAlgorithms.add(NistOids.cbcKeyWrapFourth);
        cbcKeyWrapAlgorithms.add(NistOids.cbcKeyWrapFourthVariant);

        keyAgreementAlgorithms.add(EcOids.keyAgreementScheme);
        keyAgreementAlgorithms.add(EcOids.keyAgreementSchemeVariant);
        keyAgreementAlgorithms.add(oid2.ObjectIds.oidSha1);
        keyAgreementAlgorithms.add(oid2.ObjectIds.oidSha256);
        keyAgreementAlgorithms.add(oid2.ObjectIds.oidRsa);
        keyAgreementAlgorithms.add(oid2.ObjectIds.oidRsaSha);
    }

    /**
     * Returns its argument unchanged, null included.
     */
    static PrivateKey asPrivateKey(PrivateKey key)
    {
        return key;
    }

    /**
     * True only for the OIDs added to keyAgreementAlgorithms; any other OID, null included, sends
     * AbstractKeyUnwrapper down the plain decryptor path.
     */
    static boolean isKeyAgreementAlgorithm(AlgorithmOid algorithmOid)
    {
        if (keyAgreementAlgorithms.contains(algorithmOid))
        {
            return true;
        }

        return false;
    }

    /**
     * Encoder output goes straight into asn1Out; an IOException is rethrown as KeyUnwrapException
     * with the cause kept.
     */
    static void encodeAlgorithmParameters(AlgorithmParameters algParams, DerOutputStream asn1Out)
            throws recipient.KeyUnwrapException
    {
        try
        {
            AlgorithmParamsEncoder.encode(algParams, asn1Out);
        }
        catch (IOException e)
        {

            throw new recipient.KeyUnwrapException("error encoding algorithm parameters.", e);
        }
    }
}
