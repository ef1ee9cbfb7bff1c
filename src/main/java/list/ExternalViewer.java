package list;

import java.util.Arrays;
import java.util.List;

/**
 * The kinds of extra data a book's text carries (audio and video) that an outside app shows; the
 * reader has no viewer of its own for them. toString() gives the MIME type.
 */
public enum ExternalViewer {
	AUDIO_MPEG("audio/mpeg"),
	AUDIO_MP4("audio/mp4"),
	AUDIO_OGG("audio/ogg"),
	VIDEO_MP4("video/mp4"),
	VIDEO_WEBM("video/webm"),
	VIDEO_OGG("video/ogg");

	/**
	 * All constants in declaration order; Arrays.asList gives a fixed-size list, so adding or
	 * removing throws.
	 */
	public static final List<ExternalViewer> viewers = Arrays.asList(values());

	private final String mimeType;

	ExternalViewer(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public String toString() {
		return mimeType;
	}
}
