package org.zenvovel.encoding;

import java.util.Collections;
import java.util.List;

/**
 * The encodings a format plugin offers; image formats offer none.
 */
public class EncodingCollection {
	/**
	 * Always empty here; a subclass may override this to list its encodings.
	 */
	public List<Encoding> encodings() {
		return Collections.emptyList();
	}
}
