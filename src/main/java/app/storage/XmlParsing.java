/*
 * Runs SAX parsing in UTF-8 on one of three sources: a named app asset, an already open stream, or
 * a UriFile. Each method returns true on success and turns any exception, including open or parse
 * failures, into false. The handler receives events as parsing proceeds, so it may hold partial
 * results after a false return. The two methods that open a stream also close it.
 */
package app.storage;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;

import org.zenvovel.filesystem.UriFile;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlParsing {
    public static boolean parseAssetXml(Context context, String assetName, DefaultHandler handler) {
        try (InputStream stream = context.getAssets().open(assetName)) {
            Xml.parse(stream, Xml.Encoding.UTF_8, handler);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static boolean parseXmlStream(InputStream inputStream, DefaultHandler defaultHandler) {
        try {
            Xml.parse(inputStream, Xml.Encoding.UTF_8, defaultHandler);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    public static boolean parseXmlFile(UriFile uriFile, DefaultHandler defaultHandler) {
        try (InputStream stream = uriFile.openInputStream()) {
            Xml.parse(stream, Xml.Encoding.UTF_8, defaultHandler);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }
}
