package org.zenvovel.encoding;

/**
 * The encodings a format plugin offers; image formats offer none.
 */
public class a_2 {
}
