package org.zenvovel.image;

import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;
import org.zenvovel.filesystem.UriFile;

/**
 * An image of the book's text, kept in a file or an archive entry that {"uri": ...} names.
 */
public final class FileImage {
	public final UriFile file;
	private final String json;

	private FileImage(UriFile file, String json) {
		this.file = file;
		this.json = json;
	}

	/**
	 * The JSON the image was read from, for fromJson on the other side of an intent.
	 */
	public String json() {
		return json;
	}

	/**
	 * Null when the JSON names no file that can be had.
	 */
	public static FileImage fromJson(Context context, String json) {
		try {
			// Malformed JSON or a missing "uri" key throws JSONException, which gives null.
			final UriFile file = UriFile.createFileByUri(context, Uri.parse(new JSONObject(json).getString("uri")));
			// Keeps the JSON text exactly as given, so json() passes on the same string fromJson
			// received.
			return file != null ? new FileImage(file, json) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
