/*
 * Holds a tree of object identifiers under rootOid, each derived from its parent with child. Key
 * types, algorithms with one sub-arc each, curves with six numbered members, an extension branch
 * under curveBase and a signature base share the same root. Unlike CurveOids, none of these is
 * interned.
 */
package oid;

import asn1.AlgorithmOid;

public interface Oids {

  AlgorithmOid rootOid = new AlgorithmOid("0.4.0.127.0.7");
  AlgorithmOid keyTypeBase = rootOid.child("2.2.1");
  AlgorithmOid keyTypeOne = keyTypeBase.child("1");
  AlgorithmOid keyTypeTwo = keyTypeBase.child("2");
  AlgorithmOid algorithmBase = rootOid.child("2.2.3");
  AlgorithmOid algorithmOne = algorithmBase.child("1");
  AlgorithmOid algorithmOneSub = algorithmOne.child("1");
  AlgorithmOid algorithmTwo = algorithmBase.child("2");
  AlgorithmOid algorithmTwoSub = algorithmTwo.child("1");
  AlgorithmOid curveBase = rootOid.child("2.2.2");
  AlgorithmOid curveFamily = curveBase.child("1");
  AlgorithmOid curveOne = curveFamily.child("1");
  AlgorithmOid curveTwo = curveFamily.child("2");
  AlgorithmOid curveThree = curveFamily.child("3");
  AlgorithmOid curveFour = curveFamily.child("4");
  AlgorithmOid curveFive = curveFamily.child("5");
  AlgorithmOid curveSix = curveFamily.child("6");
  /**
   * A sibling of curveFamily under curveBase, numbered in its own right.
   */
  AlgorithmOid extensionBase = curveBase.child("2");
  AlgorithmOid extensionOne = extensionBase.child("1");
  AlgorithmOid extensionTwo = extensionBase.child("2");
  AlgorithmOid extensionThree = extensionBase.child("3");
  AlgorithmOid extensionFour = extensionBase.child("4");
  AlgorithmOid extensionFive = extensionBase.child("5");
  AlgorithmOid signatureBase = rootOid.child("3.1.2.1");
}
