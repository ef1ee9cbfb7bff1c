/*
 * Defines a tree of algorithm identifiers: one root, and every other constant made by branching a
 * parent with a dotted suffix.
 */
package oid2;

import oid.AlgorithmOid;

public interface ObjectIds {
    // 1.2.643.7
    AlgorithmOid rootOid = new AlgorithmOid("1.2.643.7");

    /**
     * Interface fields are implicitly static final, so each parent must be declared above the
     * constants that branch from it.
     */
    AlgorithmOid oidIso = rootOid.branch("1"); // 1.2.643.7.1
    AlgorithmOid oidCert = oidIso.branch("1.2.2"); // 1.2.643.7.1.1.2.2
    AlgorithmOid oidSigAlg = oidIso.branch("1.2.3"); // 1.2.643.7.1.1.2.3

    /**
     * Changing a parent such as oidIso changes every identifier derived from it.
     */
    AlgorithmOid oidEcdsa = oidIso.branch("1.4.1"); // 1.2.643.7.1.1.4.1
    AlgorithmOid oidEcdsaSha = oidIso.branch("1.4.2"); // 1.2.643.7.1.1.4.2
    AlgorithmOid oidRsa = oidIso.branch("1.1.1"); // 1.2.643.7.1.1.1.1
    AlgorithmOid oidRsaSha = oidIso.branch("1.1.2"); // 1.2.643.7.1.1.1.2
    AlgorithmOid oidDsa = oidIso.branch("1.3.2"); // 1.2.643.7.1.1.3.2
    AlgorithmOid oidDsaSha = oidIso.branch("1.3.3"); // 1.2.643.7.1.1.3.3

    /**
     * oidHash is itself a parent: oidSha1 and oidSha256 branch from it, not from oidIso.
     */
    AlgorithmOid oidHash = oidIso.branch("1.6"); // 1.2.643.7.1.1.6
    AlgorithmOid oidSha1 = oidHash.branch("1"); // 1.2.643.7.1.1.6.1
    AlgorithmOid oidSha256 = oidHash.branch("2"); // 1.2.643.7.1.1.6.2

    AlgorithmOid oidSha2Base = oidIso.branch("2.1.1"); // 1.2.643.7.1.2.1.1
    AlgorithmOid oidMd5 = oidSha2Base.branch("1"); // 1.2.643.7.1.2.1.1.1

    /**
     * The three key-size entries share oidAes as their parent and differ only in the last suffix.
     */
    AlgorithmOid oidAes = oidIso.branch("2.1.2"); // 1.2.643.7.1.2.1.2
    AlgorithmOid oidAes128 = oidAes.branch("1"); // 1.2.643.7.1.2.1.2.1
    AlgorithmOid oidAes192 = oidAes.branch("2"); // 1.2.643.7.1.2.1.2.2
    AlgorithmOid oidAes256 = oidAes.branch("3"); // 1.2.643.7.1.2.1.2.3

    AlgorithmOid oidExtension = oidIso.branch("2.5.1.1"); // 1.2.643.7.1.2.5.1.1
}
