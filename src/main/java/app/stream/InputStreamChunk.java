/*
 * A stream chunk backed by one InputStream and its position in the sequence;
 * InputStreamChunkFetcher reads the index to find the next chunk.
 */
package app.stream;

import datastream.DataStream;
import datastream.InputStreamDataStream;
import request.DataRequest;

import java.io.InputStream;

public class InputStreamChunk implements StreamChunk
{

    private final DataRequest request;
    private final int index;
    private final InputStream stream;

    public InputStreamChunk(DataRequest request, InputStream stream, int index)
    {
        this.request = request;
        this.stream = stream;
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    @Override
    public DataStream openSource()
    {
        // Each call wraps the same stream, so sources opened from one chunk share its read
        // position.
        return new InputStreamDataStream(stream);
    }

    @Override
    public long getLength()
    {
        // Always Long.MAX_VALUE, whatever the stream holds.
        return Long.MAX_VALUE;
    }
}
