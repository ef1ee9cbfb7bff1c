/*
 * Passes passphrase requests to a registered requester, whose run method receives the hint, and
 * hands the answer to native code through onResult.
 */
package org.zenvovel.text.lcp;

import androidx.annotation.Keep;

@Keep
public abstract class PassphraseRequester {
	private volatile static PassphraseRequester instance;

	public static void setInstance(PassphraseRequester requester) {
		instance = requester;
	}

	@Keep
	public static void request(String hint) {
		// With no requester set, onResult(null) answers at once, so the request still gets a
		// result.
		if (instance != null) {
			instance.run(hint);
		} else {
			onResult(null);
		}
	}

	protected abstract void run(String hint);

	public static native void onResult(String passphrase);
}
