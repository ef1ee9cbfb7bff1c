package org.zenvovel.text.lcp;

import java.util.zip.ZipFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.zenvovel.book.Book;
import org.zenvovel.filesystem.UriFile;

/**
 * Stand-in for the native LCP (DRM) engine behind DRMInfoUtil, registered in robolectric.properties
 * for the tests and the start alike. An ordinary book has no DRM info. An LCP-protected book (a
 * .lcpl licence, or an ePub that holds META-INF/license.lcpl) gets info that it cannot be read,
 * as its licence server, which cannot be reached, always refuses; renewing and returning fail.
 */
@Implements(className = "org.zenvovel.text.lcp.DRMInfoUtil", isInAndroidSdk = false)
public class ShadowDRMInfoUtil {
	@Implementation
	protected static DRMInfo info(Book book, Runnable handleError) {
		for (UriFile file : book.files(RuntimeEnvironment.getApplication())) {
			if (isProtected(file)) {
				return new DRMInfo(book, false, "LCP", 0, 0, 0, 0, null, false);
			}
		}
		return null;
	}

	private static boolean isProtected(UriFile file) {
		final String name = file.getShortName().toLowerCase();
		if (name.endsWith(".lcpl")) {
			return true;
		}
		if (!name.endsWith(".epub") || !"file".equals(file.uri.getScheme())) {
			return false;
		}
		try (ZipFile zip = new ZipFile(file.uri.getPath())) {
			return zip.getEntry("META-INF/license.lcpl") != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Implementation
	protected static void reset(Book book) {
	}

	@Implementation
	protected static void notifyCharsCopied(Book book, int len) {
	}

	@Implementation
	protected static void renewForMinutes(Book book, int minutes, Runnable success, Runnable error) {
		error.run();
	}

	@Implementation
	protected static void returnBook(Book book, Runnable success, Runnable error) {
		error.run();
	}
}
