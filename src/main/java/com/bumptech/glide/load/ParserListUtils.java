/*
 * Asks a list of image header parsers, in list order, for an orientation, an image type or a JPEG
 * MPF flag. Each question can read from a file descriptor, an InputStream or a ByteBuffer. Each
 * public method wraps its source in a small reader callback. The private loops readOrientation,
 * readType and readHasJpegMpf call that callback once per parser until one gives a definite
 * answer: not -1, not UNKNOWN, or true. Between parsers the callbacks return the source to its
 * start: the descriptor variants rewind through the rewinder, and the stream variants mark once
 * and reset after every parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ArrayPool;

import stream.BufferedStream;

import util.ByteBufferUtil;

/**
 * Declared abstract but has no abstract members; every member is static.
 */
public abstract class ParserListUtils {

    /**
     * Returns the first orientation reported by the parsers, or -1.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers,
                                     final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        // Each parser gets a fresh FileInputStream over the rewound descriptor, wrapped in a
        // BufferedStream built with byteArrayPool, so no parser sees the read position another one
        // left behind.
        return readOrientation(parsers, new ParserListUtils.OrientationReader() {
            @Override
            public int read(
                    ImageHeaderParser imageHeaderParser) throws IOException {
                BufferedStream is = null;
                try {
                    FileInputStream fis =
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
                    is = new BufferedStream(fis, byteArrayPool);
                    return imageHeaderParser.getOrientation(is, byteArrayPool);
                } finally {
                    // is stays null when opening the stream threw, so release is only called on a
                    // stream that was created.
                    if (is != null) {
                        is.release();
                    }
                    // Rewinds again after every parser, whether it returned or threw, so the
                    // descriptor is at its start for the next parser and for the caller.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * Returns the first orientation reported by the parsers, or -1.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final InputStream is,
                                     final ArrayPool byteArrayPool) throws IOException {
        // A null stream gives -1 without consulting any parser.
        if (is == null) {
            return -1;
        }

        final InputStream markedIs;
        // A stream that supports mark is used directly; otherwise it is wrapped in a
        // BufferedStream built with byteArrayPool, so that the mark and reset calls below can be
        // made on it.
        if (is.markSupported()) {
            markedIs = is;
        } else {
            markedIs = new BufferedStream(is, byteArrayPool);
        }
        // Mark once so that every parser can reset to the start.
        markedIs.mark(MARK_LIMIT_BYTES);

        return readOrientation(parsers, new ParserListUtils.OrientationReader() {
                @Override
                public int read(
                        ImageHeaderParser parser) throws IOException {
                    try {
                        return parser.getOrientation(markedIs, byteArrayPool);
                    } finally {
                        // Resets to the single mark after each parser, even when the parser
                        // throws; under the InputStream contract, reset may throw IOException if
                        // the parser read past MARK_LIMIT_BYTES.
                        markedIs.reset();
                    }
                }
            });
    }

    /**
     * Returns the first orientation reported by the parsers, or -1.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer,
                                     final ArrayPool byteArrayPool) throws IOException {
        // A null buffer gives -1 without consulting any parser.
        if (byteBuffer == null) {
            return -1;
        }

        return readOrientation(parsers, new ParserListUtils.OrientationReader() {
                @Override
                public int read(
                        ImageHeaderParser parser) throws IOException {
                    try {
                        return parser.getOrientation(byteBuffer, byteArrayPool);
                    } finally {
                        // Runs after every parser call, whether the call returns or throws.
                        ByteBufferUtil.release(byteBuffer);
                    }
                }
            });
    }

    /**
     * Stops at the first result other than -1. For example, with parser results -1, 90 and 180,
     * only the first two parsers are called and 90 is returned. An empty list, or one where every
     * parser returns -1, gives -1. An IOException from the reader ends the loop and propagates to
     * the caller.
     */
    private static int readOrientation(
            List<ImageHeaderParser> parsers, ParserListUtils.OrientationReader reader) throws IOException {
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);

            int orientation = reader.read(parser);
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Lets the three getOrientation sources share readOrientation; each implementation reads one
     * parser's answer from its own source.
     */
    private interface OrientationReader {
        int read(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Returns the first known image type reported by the parsers.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        // Handles the descriptor as the getOrientation descriptor variant does: a new stream per
        // parser, released and rewound in finally.
        return readType(parsers, new ParserListUtils.TypeReader() {
            @Override
            public ImageHeaderParser.ImageType read(
                    ImageHeaderParser parser) throws IOException {
                BufferedStream is = null;
                try {
                    FileInputStream fis =
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
                    is = new BufferedStream(fis, byteArrayPool);
                    return parser.getType(is);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * Returns the first known image type reported by the parsers.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool) throws IOException {
        // A null stream gives UNKNOWN without consulting any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // Uses the same mark-once setup as the stream variant of getOrientation, so each parser
        // starts from the same position.
        final InputStream markedIs;
        if (is.markSupported()) {
            markedIs = is;
        } else {
            markedIs = new BufferedStream(is, byteArrayPool);
        }
        // Mark once so that every parser can reset to the start.
        markedIs.mark(MARK_LIMIT_BYTES);

        return readType(parsers, new ParserListUtils.TypeReader() {
                @Override
                public ImageHeaderParser.ImageType read(
                        ImageHeaderParser parser) throws IOException {
                    try {
                        return parser.getType(markedIs);
                    } finally {
                        // Returns the stream to the mark before the next parser, even after a
                        // throw.
                        markedIs.reset();
                    }
                }
            });
    }

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. This is the read-ahead limit passed to mark in all three
     * stream variants; a parser that reads further before reset may make reset fail.
     */
    private static final int MARK_LIMIT_BYTES = 5 * 1024 * 1024;

    /**
     * Returns the first known image type reported by the parsers.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        // A null buffer gives UNKNOWN without consulting any parser.
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return readType(parsers, new ParserListUtils.TypeReader() {
            @Override
            public ImageHeaderParser.ImageType read(
                    ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(byteBuffer);
                } finally {
                    ByteBufferUtil.release(byteBuffer);
                }
            }
        });
    }

    /**
     * Lets the three getType sources share readType.
     */
    private interface TypeReader {
        ImageHeaderParser.ImageType read(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Returns the first type that is not UNKNOWN. For example, results UNKNOWN followed by any
     * known type stop after the second parser and return that type. An empty list, or all UNKNOWN
     * results, gives UNKNOWN.
     */
    private static ImageHeaderParser.ImageType readType(
            List<ImageHeaderParser> parsers, ParserListUtils.TypeReader reader) throws IOException {
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type = reader.read(parser);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Returns true as soon as one parser reports true.
     */
    public static boolean hasJpegMpf(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool) throws IOException {
        // Stream handling matches the descriptor variant of getOrientation.
        return readHasJpegMpf(parsers, new ParserListUtils.JpegMpfReader() {
            @Override
            public boolean read(
                    ImageHeaderParser parser) throws IOException {
                BufferedStream is = null;
                try {
                    FileInputStream fis =
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
                    is = new BufferedStream(fis, byteArrayPool);
                    return parser.hasJpegMpf(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    // Leaves the descriptor rewound after each parser, even on failure.
                    rewinder.rewindAndGet();
                }
            }
        });
    }

    /**
     * Returns true as soon as one parser reports true.
     */
    public static boolean hasJpegMpf(List<ImageHeaderParser> parsers, final InputStream is, final ArrayPool byteArrayPool) throws IOException {
        // A null stream gives false without consulting any parser.
        if (is == null) {
            return false;
        }

        // Sets up the same mark-once handling as the other stream variants.
        final InputStream markedIs;
        if (is.markSupported()) {
            markedIs = is;
        } else {
            markedIs = new BufferedStream(is, byteArrayPool);
        }
        // Mark once so that every parser can reset to the start.
        markedIs.mark(MARK_LIMIT_BYTES);

        return readHasJpegMpf(parsers, new ParserListUtils.JpegMpfReader() {
            @Override
            public boolean read(
                    ImageHeaderParser parser) throws IOException {
                try {
                    return parser.hasJpegMpf(markedIs, byteArrayPool);
                } finally {
                    // Resets to the mark after each parser so the next one reads from the start.
                    markedIs.reset();
                }
            }
        });
    }

    /**
     * Returns true as soon as one parser reports true.
     */
    public static boolean hasJpegMpf(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer,
                                   final ArrayPool byteArrayPool) throws IOException {
        // A null buffer gives false without consulting any parser.
        if (byteBuffer == null) {
            return false;
        }

        return readHasJpegMpf(parsers, new ParserListUtils.JpegMpfReader() {
            @Override
            public boolean read(
                    ImageHeaderParser parser) throws IOException {
                try {
                    return parser.hasJpegMpf(byteBuffer, byteArrayPool);
                } finally {
                    ByteBufferUtil.release(byteBuffer);
                }
            }
        });
    }

    /**
     * Lets the three hasJpegMpf sources share readHasJpegMpf.
     */
    private interface JpegMpfReader {
        boolean read(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Short-circuits on the first true, so later parsers are not asked. It returns false only when
     * every parser reports false, or the list is empty.
     */
    private static boolean readHasJpegMpf(
            List<ImageHeaderParser> parsers, ParserListUtils.JpegMpfReader reader) throws IOException {
        final int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            final boolean hasJpegMpf = reader.read(parser);
            if (hasJpegMpf) {
                return true;
            }
        }
        return false;
    }
}
