/*
 * Declares object-identifier constants as a tree: each value comes from calling branch with one
 * more arc string on its parent, starting from a root given as a literal. Interface fields are
 * implicitly public static final and are initialized in textual order when the interface is first
 * initialized, so a parent must be declared above any constant derived from it. Implementing
 * classes can use the constants by simple name.
 */
package app.crypto.oid;

import app.crypto.asn1.AlgorithmOid;

/**
 * Holds only constants and declares no methods, so implementing it adds no behavior.
 */
public interface OidConstants {

    // NIST algorithms arc: 2.16.840.1.101.3.4
    AlgorithmOid nistAlgorithms = new AlgorithmOid("2.16.840.1.101.3.4");

    // Hash algorithms

    AlgorithmOid hashAlgorithms = nistAlgorithms.branch("2");

    /**
     * The twenty hash constants use consecutive arcs 1 through 20 under hashAlgorithms; adding one
     * means another branch call with the next arc.
     */
    AlgorithmOid hashAlg1 = hashAlgorithms.branch("1");
    AlgorithmOid hashAlg2 = hashAlgorithms.branch("2");
    AlgorithmOid hashAlg3 = hashAlgorithms.branch("3");
    AlgorithmOid hashAlg4 = hashAlgorithms.branch("4");
    AlgorithmOid hashAlg5 = hashAlgorithms.branch("5");
    AlgorithmOid hashAlg6 = hashAlgorithms.branch("6");
    AlgorithmOid hashAlg7 = hashAlgorithms.branch("7");
    AlgorithmOid hashAlg8 = hashAlgorithms.branch("8");
    AlgorithmOid hashAlg9 = hashAlgorithms.branch("9");
    AlgorithmOid hashAlg10 = hashAlgorithms.branch("10");
    AlgorithmOid hashAlg11 = hashAlgorithms.branch("11");
    AlgorithmOid hashAlg12 = hashAlgorithms.branch("12");
    AlgorithmOid hashAlg13 = hashAlgorithms.branch("13");
    AlgorithmOid hashAlg14 = hashAlgorithms.branch("14");
    AlgorithmOid hashAlg15 = hashAlgorithms.branch("15");
    AlgorithmOid hashAlg16 = hashAlgorithms.branch("16");
    AlgorithmOid hashAlg17 = hashAlgorithms.branch("17");
    AlgorithmOid hashAlg18 = hashAlgorithms.branch("18");
    AlgorithmOid hashAlg19 = hashAlgorithms.branch("19");
    AlgorithmOid hashAlg20 = hashAlgorithms.branch("20");

    // AES algorithms

    AlgorithmOid aesAlgorithms = nistAlgorithms.branch("1");

    /**
     * AES constants come in three runs under aesAlgorithms: arcs 1–9, 21–29 and 41–49, with no
     * constant for the arcs between those runs.
     */
    AlgorithmOid aesArc1 = aesAlgorithms.branch("1");
    AlgorithmOid aesArc2 = aesAlgorithms.branch("2");
    AlgorithmOid aesArc3 = aesAlgorithms.branch("3");
    AlgorithmOid aesArc4 = aesAlgorithms.branch("4");
    AlgorithmOid aesArc5 = aesAlgorithms.branch("5");
    AlgorithmOid aesArc6 = aesAlgorithms.branch("6");
    AlgorithmOid aesArc7 = aesAlgorithms.branch("7");
    AlgorithmOid aesArc8 = aesAlgorithms.branch("8");
    AlgorithmOid aesArc9 = aesAlgorithms.branch("9");
    /**
     * Field names carry the arc number, so aesArc21 is branch 21, not the tenth AES constant.
     */
    AlgorithmOid aesArc21 = aesAlgorithms.branch("21");
    AlgorithmOid aesArc22 = aesAlgorithms.branch("22");
    AlgorithmOid aesArc23 = aesAlgorithms.branch("23");
    AlgorithmOid aesArc24 = aesAlgorithms.branch("24");
    AlgorithmOid aesArc25 = aesAlgorithms.branch("25");
    AlgorithmOid aesArc26 = aesAlgorithms.branch("26");
    AlgorithmOid aesArc27 = aesAlgorithms.branch("27");
    AlgorithmOid aesArc28 = aesAlgorithms.branch("28");
    AlgorithmOid aesArc29 = aesAlgorithms.branch("29");
    AlgorithmOid aesArc41 = aesAlgorithms.branch("41");
    AlgorithmOid aesArc42 = aesAlgorithms.branch("42");
    AlgorithmOid aesArc43 = aesAlgorithms.branch("43");
    AlgorithmOid aesArc44 = aesAlgorithms.branch("44");
    AlgorithmOid aesArc45 = aesAlgorithms.branch("45");
    AlgorithmOid aesArc46 = aesAlgorithms.branch("46");
    AlgorithmOid aesArc47 = aesAlgorithms.branch("47");
    AlgorithmOid aesArc48 = aesAlgorithms.branch("48");
    AlgorithmOid aesArc49 = aesAlgorithms.branch("49");

    // Signature algorithms

    AlgorithmOid signatureAlgorithms = nistAlgorithms.branch("3");
    /**
     * Holds the very same reference as signatureAlgorithms, so the constants below are branches of
     * that same parent object.
     */
    AlgorithmOid signatureAlgorithmsAlias = signatureAlgorithms;

    /**
     * Signature constants take consecutive arcs 1 through 16 under the alias.
     */
    AlgorithmOid signatureAlg1 = signatureAlgorithmsAlias.branch("1");
    AlgorithmOid signatureAlg2 = signatureAlgorithmsAlias.branch("2");
    AlgorithmOid signatureAlg3 = signatureAlgorithmsAlias.branch("3");
    AlgorithmOid signatureAlg4 = signatureAlgorithmsAlias.branch("4");
    AlgorithmOid signatureAlg5 = signatureAlgorithmsAlias.branch("5");
    AlgorithmOid signatureAlg6 = signatureAlgorithmsAlias.branch("6");
    AlgorithmOid signatureAlg7 = signatureAlgorithmsAlias.branch("7");
    AlgorithmOid signatureAlg8 = signatureAlgorithmsAlias.branch("8");
    AlgorithmOid signatureAlg9 = signatureAlgorithmsAlias.branch("9");
    AlgorithmOid signatureAlg10 = signatureAlgorithmsAlias.branch("10");
    AlgorithmOid signatureAlg11 = signatureAlgorithmsAlias.branch("11");
    AlgorithmOid signatureAlg12 = signatureAlgorithmsAlias.branch("12");
    AlgorithmOid signatureAlg13 = signatureAlgorithmsAlias.branch("13");
    AlgorithmOid signatureAlg14 = signatureAlgorithmsAlias.branch("14");
    AlgorithmOid signatureAlg15 = signatureAlgorithmsAlias.branch("15");
    AlgorithmOid signatureAlg16 = signatureAlgorithmsAlias.branch("16");

}
