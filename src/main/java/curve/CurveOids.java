/*
 * Declares shared object identifiers for four curves, each built by appending one arc to curveRoot
 * with child and then interned.
 */
package curve;

import asn1.AlgorithmOid;

public interface CurveOids {

  public static final AlgorithmOid curveRoot = new AlgorithmOid("1.3.101");
  public static final AlgorithmOid x25519 = curveRoot.child("110").intern();
  public static final AlgorithmOid x448 = curveRoot.child("111").intern();
  public static final AlgorithmOid ed25519 = curveRoot.child("112").intern();
  public static final AlgorithmOid ed448 = curveRoot.child("113").intern();
}
