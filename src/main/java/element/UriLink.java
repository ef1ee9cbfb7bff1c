package element;

import android.graphics.RectF;
import android.net.Uri;

import java.util.List;

/**
 * A link out of the document.
 */
public class UriLink extends PageElement {
	public final Uri uri;

	public UriLink(List<RectF> rects, String uri) {
		super(rects);
		// The string is parsed once, when the link is made.
		this.uri = Uri.parse(uri);
	}
}
