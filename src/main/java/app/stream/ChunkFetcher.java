package app.stream;

import request.DataRequest;

/**
 * Fetches the chunk that follows the given one, or the first chunk when none
 * is given. Returns null if no more chunks are available.
 */
public interface ChunkFetcher
{

    /**
     * InputStreamChunkFetcher numbers its chunks from 1 and finds the next one by index.
     */
    public StreamChunk nextChunk(DataRequest dataRequest, StreamChunk last);
}
