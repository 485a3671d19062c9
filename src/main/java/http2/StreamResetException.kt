/*
 * This IOException reports a reset HTTP/2 stream and exposes its ErrorCode.
 */
package http2

import java.io.IOException

class StreamResetException(val errorCode: ErrorCode) : IOException("stream was reset: " + errorCode)
