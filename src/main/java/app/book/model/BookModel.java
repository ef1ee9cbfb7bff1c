/*
 * Builds an in-memory book model from a JSON descriptor named MODELS, read through a
 * SafeFileHandler, and resolves link names to link targets. open or openFromTemp creates the
 * instance. loadModels then parses the JSON, checks the version and key, and picks a link-name
 * resolver from the plugin id. It then fills the text models, link model, font cache and image
 * info map in a fixed order. The first text model becomes the primary one and the others are kept
 * by id. findEntry looks a name up in the link blocks and, when the exact name is absent, retries
 * with the resolver's variants.
 */
package app.book.model;

import hyperlinks.LinkTarget;

import fonts.FontEntry;

import textformat.R;
import app.json.JsonParser;

import android.content.Context;

import cache.StringCache;

import java.io.Reader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zenvovel.format.BookOpeningError;
import org.zenvovel.format.BookOpeningException;
import org.zenvovel.nativelib.NativeFormats;
import org.zenvovel.text.format.SafeFileHandler;
import org.zenvovel.text.format.TextFormatPlugin;

import textmodel.BookTextModel;
import textmodel.LinkModel;
import textmodel.StoredTextModel;

public final class BookModel {
    /**
     * Turns a link name that had no exact match into alternative names to try, in order;
     * loadModels picks the implementation from the plugin id.
     */
    private interface VariantResolver {
        java.util.List resolveVariants(java.lang.String s1);
    }

    public final StringCache fonts = new StringCache();
    public final org.zenvovel.book.Book book;
    /**
     * Stays null for plugin ids other than the two handled in loadModels, and then findEntry does
     * exact lookups only.
     */
    private VariantResolver variantResolver;
    /**
     * Set by loadHyperlinks from the hlks section; stays null when that section is absent.
     */
    protected LinkModel blockModel;
    protected BookTextModel primaryModel;
    /**
     * Image entries keyed by their i field, each holding the entry re-serialized to JSON; the same
     * map is passed to every text model.
     */
    protected final HashMap extraInfos = new HashMap();
    /**
     * Holds every text model except the first one loaded, keyed by id; a later model with the same
     * id replaces the earlier one.
     */
    protected final HashMap modelsById = new HashMap();

    private BookModel(org.zenvovel.book.Book book) {
        super();
        this.book = book;
    }

    /**
     * The handler comes from plugin.readModel, which receives the half-built model; any load
     * failure reaches the caller as a BookOpeningException.
     */
    public static BookModel open(org.zenvovel.book.Book book, TextFormatPlugin plugin) throws BookOpeningException {

        BookModel result = new BookModel(book);

        result.loadModels(plugin.readModel(result), plugin.applicationContext);
        return result;
    }

    /**
     * Scans all link blocks in order for an entry whose key equals s, skipping keys of a different
     * length without building a String. A match returns the value, or null when its length is 0,
     * and a target built from two chars with the low half first: chars 5 and 2 give 5 + (2 << 16)
     * = 131077. Returns null when no block holds the key.
     */
    private LinkTarget findEntryExact(java.lang.String s) {
        int length = s.length();
        int blockIndex = 0;
        int blockCount = blockModel.getBlockCount();
        while (blockIndex < blockCount) {
            char[] buffer = blockModel.getBlock(blockIndex);
            int offset = 0;
            while (true) {
                if (offset >= buffer.length) break;
                int keyStart = offset + 1;
                int keyLength = buffer[offset];
                // A zero key length ends the entries of this block, and the rest of the buffer is
                // not read.
                if (keyLength == 0) {
                    break;
                }
                int valueLengthIndex = keyStart + keyLength;
                int valueLength = buffer[valueLengthIndex];
                if (keyLength == length) {
                    String entryKey = new String(buffer, keyStart, keyLength);
                    if (s.equals(entryKey)) {
                        // Moves past the key and its value-length char to the first char of the
                        // value.
                        keyStart += keyLength + 1;
                        String value = valueLength > 0 ? new String(buffer, keyStart, valueLength) : null;
                        keyStart += valueLength;
                        int target = buffer[keyStart] + (buffer[keyStart + 1] << 16);
                        return new LinkTarget(value, target);
                    }
                }
                // entry: key length, key, value length, value, two chars of target
                offset = keyStart + keyLength + valueLength + 3;
            }
            ++blockIndex;
        }
        return null;
    }

    /**
     * Any failure in reading, casting or the checks below, including the bare Exceptions thrown on
     * purpose, is rethrown as one BookOpeningException with the bad_model message and the cause
     * attached.
     */
    private void loadModels(SafeFileHandler fileHandler, Context context) throws BookOpeningException {
        try {
            try (Reader reader = fileHandler.fileReader("MODELS")) {
                Map encoded = (Map) JsonParser.parse(reader);

                long version = ((Long) encoded.get("version"));
                // Data written for an engine version older than NativeFormats.engineVersion is
                // rejected; an equal or newer version passes.
                if (version < NativeFormats.engineVersion()) {
                    throw new Exception();
                }

                String key = (String) encoded.get("key");
                // The key is set before the handler is passed to the text and link models below;
                // if the handler's key is still null afterwards, the load fails.
                fileHandler.setKey(key);
                if (fileHandler.key == null) {
                    throw new Exception();
                }

                String pluginId = (String) encoded.get("pluginId");
                int pluginType = -1;
                // The hashCode switch only narrows the candidates, and the equals check confirms
                // the id. Any other id leaves pluginType at -1, so no resolver is set.
                switch (pluginId.hashCode()) {
                    case 3089496: {
                        if (pluginId.equals("ePub")) {
                            pluginType = 1;
                        }
                        break;
                    }
                    case 101110: {
                        if (pluginId.equals("fb2")) {
                            pluginType = 2;
                        }
                        break;
                    }
                    default: {
                    }
                }

                switch (pluginType) {
                    case 1: {
                        this.variantResolver = s -> BookModel.stripFragment(s);
                        break;
                    }
                    case 2: {
                        this.variantResolver = s -> BookModel.decodeUrlVariants(s);
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // Order matters here: the models receive extraInfos and fonts before loadFamilies,
                // loadFonts and loadImages add entries to them. A missing mdls list fails the
                // load, while a missing hlks map or fams list is tolerated.
                loadModelDescriptors((List) encoded.get("mdls"), fileHandler);
                loadHyperlinks((Map) encoded.get("hlks"), fileHandler);
                loadFamilies((List) encoded.get("fams"));
                loadFonts((List) encoded.get("fnts"));
                loadImages((List) encoded.get("imgs"));
            }
            return;
        } catch (Exception e) {
            throw new BookOpeningException(new BookOpeningError(-1, context.getString(R.string.bad_model)), e);
        }
    }

    /**
     * A null list is tolerated. Each family list is passed to indexOfOrAdd on the fonts cache.
     */
    private void loadFamilies(List list) {
        if (list == null) {
            return;
        }
        Iterator it = list.iterator();
        while (it.hasNext()) {
            this.fonts.indexOfOrAdd((List) it.next());
        }
    }

    /**
     * Items that ModelCodec.parseEntry rejects, meaning any non-map item, are skipped; each
     * accepted item is stored as JSON under its family name.
     */
    private void loadFonts(List dataList) {
        Iterator it = dataList.iterator();
        Object item;
        while (it.hasNext()) {
            item = it.next();
            FontEntry fontData = ModelCodec.parseEntry(item);
            if (fontData != null) {
                this.fonts.fontEntries.put(fontData.family, JsonParser.toJson(item));
            }
        }
    }

    /**
     * Non-map items are skipped; each map is stored as JSON under its i value, so a repeated i
     * keeps the last map.
     */
    private void loadImages(List list) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            java.lang.Object item = iterator.next();
            if (!(item instanceof Map)) {
                continue;
            }
            Map map = (Map) item;
            this.extraInfos.put((java.lang.String) map.get("i"), JsonParser.toJson(map));
        }
    }

    private void loadHyperlinks(Map map, SafeFileHandler handler) {
        if (map == null) {
            return;
        }
        blockModel = new LinkModel(
                handler,
                ((java.lang.String) map.get("ext")),
                (((int) ((long) ((Long) map.get("blks"))))));
    }


    /**
     * Builds one StoredTextModel per descriptor: ei is expanded from counts, eo and ts become
     * running totals, and pl and pk become int and byte arrays. The first descriptor becomes
     * primaryModel and is left out of modelsById.
     */
    private void loadModelDescriptors(List descriptors, SafeFileHandler fileHandler) {
        for (java.lang.Object next : descriptors) {

            Map descriptor = (Map) next;

            BookTextModel model = new StoredTextModel(
                            (String) descriptor.get("id"),
                            (String) descriptor.get("lang"),
                            (int) ((long) ((Long) descriptor.get("size"))),
                            ModelCodec.expandCounts((List) descriptor.get("ei")),
                            ModelCodec.cumulativeSums((List) descriptor.get("eo")),
                            ModelCodec.toIntArray((List) descriptor.get("pl")),
                            ModelCodec.cumulativeSums((List) descriptor.get("ts")),
                            ModelCodec.toByteArray((List) descriptor.get("pk")),
                            fileHandler,
                            (String) descriptor.get("ext"),
                            (int) ((long) ((Long) descriptor.get("blks"))),
                            this.extraInfos,
                            this.fonts);

            if (this.primaryModel == null) {
                this.primaryModel = model;
                continue;
            }
            this.modelsById.put(model.getId(), model);
        }
    }

    /**
     * Drops the fragment, so "a.html#p3" gives ["a.html"]. With no '#', or with '#' at index 0,
     * there is nothing to try and the list is empty.
     */
    private static java.util.List stripFragment(java.lang.String s) {
        int fragmentIndex = s.indexOf("#");
        return fragmentIndex <= 0 ? java.util.Collections.emptyList() : java.util.Collections.singletonList(s.substring(0, fragmentIndex));
    }

    /**
     * Offers the name percent-decoded as UTF-8 and as windows-1251, each only when decoding did
     * not throw and changed the string. A name with no escapes yields an empty list, while "a%20b"
     * yields "a b" twice because both charsets agree.
     */
    private static java.util.List decodeUrlVariants(java.lang.String s) {
        String result;
        ArrayList variants = new ArrayList();

        try {
            result = URLDecoder.decode(s, "utf-8");

        } catch (Exception e) {
            result = null;
        }
        if (result != null && !result.equals(s)) variants.add(result);

        try {
            // Windows Cyrillic variant
            result = URLDecoder.decode(s, "windows-1251");
        } catch (Exception e) {
            result = null;
        }
        if (result != null && !result.equals(s)) variants.add(result);

        return variants;
    }

    /**
     * Works like open, but reads MODELS from plugin.tempDirectory through a newly created handler.
     */
    public static BookModel openFromTemp(org.zenvovel.book.Book book, org.zenvovel.text.format.TextFormatPlugin plugin) throws BookOpeningException {
        BookModel res = new BookModel(book);
        SafeFileHandler fileHandler = new SafeFileHandler(plugin.applicationContext, plugin.tempDirectory);
        res.loadModels(fileHandler, plugin.applicationContext);
        return res;
    }

    /**
     * Returns null for unknown ids; the primary model is reached through getPrimaryModel, not
     * through this map.
     */
    public BookTextModel getModelById(String id) {
        return (BookTextModel) modelsById.get(id);
    }

    /**
     * Tries s as given first. Only when that misses and a resolver is set are the variants tried,
     * in order, returning the first hit, or null when every variant misses.
     */
    public LinkTarget findEntry(String s) {

        LinkTarget entry = this.findEntryExact(s);
        if (entry == null && this.variantResolver != null) {
            java.util.Iterator iterator = this.variantResolver.resolveVariants(s).iterator();
            boolean doContinue;
            do {
                if (!iterator.hasNext()) {
                    return entry;
                }
                entry = this.findEntryExact((java.lang.String) iterator.next());
                doContinue = entry != null;
            }
            while (!doContinue);
        }

        return entry;
    }

    /**
     * Null until loadModels has read at least one descriptor.
     */
    public BookTextModel getPrimaryModel() {
        return primaryModel;
    }
}
