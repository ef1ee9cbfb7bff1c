package app.stream;

import datastream.DataStream;

/**
 * A chunk of data that can be opened as a {@link DataStream}.
 */
public interface StreamChunk
{

    public DataStream openSource();

    /**
     * InputStreamChunk returns Long.MAX_VALUE here, so values are not always exact sizes.
     */
    public long getLength();
}
