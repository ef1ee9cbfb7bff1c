/*
 * Hands out chunks from a map of streams keyed by a 1-based index, starting at 1 and moving one
 * index forward from the last chunk. Only key 1 is filled, so the sequence is the constructor's
 * stream followed by null.
 */
package app.stream;

import request.DataRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class InputStreamChunkFetcher implements ChunkFetcher
{

    /**
     * Index 1 holds the stream given to the constructor; nothing else adds entries.
     */
    private final Map<Integer, InputStream> streams;

    public InputStreamChunkFetcher(InputStream inputStream)
    {
        streams = new HashMap<>();
        streams.put(1, inputStream);
    }

    @Override
    public StreamChunk nextChunk(DataRequest request, StreamChunk chunk)
    {
        InputStreamChunk result;

        // A null last chunk restarts at index 1, so each call with null wraps the same stream
        // again.
        if(chunk == null)
            result = new InputStreamChunk(request, streams.get(1), 1);
        else
        {
            int nextIndex;
            InputStream nextStream;
            InputStreamChunk lastChunk;

            // The last chunk must be an InputStreamChunk, or this throws ClassCastException.
            lastChunk = (InputStreamChunk) chunk;
            nextIndex = lastChunk.getIndex() + 1;
            nextStream = streams.get(nextIndex);
            // After chunk 1, index 2 has no stream, so null ends the sequence.
            if(nextStream != null)
                result = new InputStreamChunk(request, nextStream, nextIndex);
            else
                result = null;
        }

        return result;
    }
}
