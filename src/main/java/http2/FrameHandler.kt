package http2

import okio.BufferedSource

/**
 * Handles the request headers, response headers, data and resets of HTTP/2 streams, each
 * identified by its stream id.
 */
interface FrameHandler {
    /**
     * Called with the request headers of stream [streamId].
     */
    fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean

    /**
     * Called with the response headers of stream [streamId].
     */
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean


    /**
     * Called with [length] bytes of data of stream [streamId], to be read from [source].
     */
    fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

    /**
     * A handler that accepts everything and skips any data it is given.
     */
    companion object ListenerCompanion {
        val NO_OP_LISTENER: FrameHandler = NoOpFrameHandler()

        /**
         * Accepts every stream: each callback returning a value returns true.
         */
        class NoOpFrameHandler : FrameHandler {
            override fun onRequestHeaders(streamId: Int, requestHeaders: List<Header>): Boolean {
                //NoOp
                return true
            }

            override fun onHeaders(streamId: Int, responseHeaders: List<Header>, inFinished: Boolean): Boolean {
                //NoOp
                return true
            }

            override fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean {
                // Consumes exactly [length] bytes even though nothing is kept, so the next read
                // from [source] starts after this stream's data.
                source.skip(length.toLong())
                return true
            }

            override fun onRstStream(streamId: Int, errorCode: ErrorCode) {
                //NoOp
            }
        }
    }

    /** Called when stream [streamId] is reset with [errorCode].  */
    fun onRstStream(streamId: Int, errorCode: ErrorCode)
}
