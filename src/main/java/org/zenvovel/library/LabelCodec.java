package org.zenvovel.library;

import org.zenvovel.book.BookTagList;
import org.zenvovel.book.LabelPair;

abstract class LabelCodec {
    static String encodeLabel(LabelPair labelPair) {
        return labelPair.name + "\u0000" + labelPair.sortKey;
    }

    static LabelPair decodeLabel(String encoded) {
        if (encoded == null) {
            return LabelPair.EMPTY;
        }
        String[] split = encoded.split("\u0000", -1);
        if (split.length != 2) {
            return LabelPair.EMPTY;
        }
        return new LabelPair(split[0], split[1]);
    }

    static BookTagList decodeTags(String encoded) {
        if (encoded == null) {
            return BookTagList.EMPTY;
        }
        String[] split = encoded.split("\u0000");
        return split.length == 0 ? BookTagList.EMPTY : BookTagList.fromPath(split);
    }

    static String encodeTags(BookTagList bookTagList) {
        return bookTagList.join("\u0000");
    }
}
