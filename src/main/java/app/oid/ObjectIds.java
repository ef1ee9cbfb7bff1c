/*
 * Holds six shared algorithm object identifiers as interface constants, in two groups of three
 * under one common prefix, each built once when the interface initializes.
 */
package app.oid;

import crypto.AlgorithmOid;

public interface ObjectIds {
    AlgorithmOid oidGroup1Item2 = new AlgorithmOid("1.2.392.200011.61.1.1.1.2");
    AlgorithmOid oidGroup1Item3 = new AlgorithmOid("1.2.392.200011.61.1.1.1.3");
    AlgorithmOid oidGroup1Item4 = new AlgorithmOid("1.2.392.200011.61.1.1.1.4");

    AlgorithmOid oidGroup3Item2 = new AlgorithmOid("1.2.392.200011.61.1.1.3.2");
    AlgorithmOid oidGroup3Item3 = new AlgorithmOid("1.2.392.200011.61.1.1.3.3");
    AlgorithmOid oidGroup3Item4 = new AlgorithmOid("1.2.392.200011.61.1.1.3.4");
}
