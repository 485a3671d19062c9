/*
 * Each constant's ordinal equals its wire code, from NO_ERROR 0 through HTTP_1_1_REQUIRED 13, so
 * reordering or inserting constants breaks that mapping.
 */
package http2

/**
 * HTTP/2 error codes (RFC 7540, section 7), in the order of their codes on the wire.
 */
enum class ErrorCode {
    NO_ERROR,
    PROTOCOL_ERROR,
    INTERNAL_ERROR,
    FLOW_CONTROL_ERROR,
    SETTINGS_TIMEOUT,
    STREAM_CLOSED,
    FRAME_SIZE_ERROR,
    REFUSED_STREAM,
    CANCEL,
    COMPRESSION_ERROR,
    CONNECT_ERROR,
    ENHANCE_YOUR_CALM,
    INADEQUATE_SECURITY,
    HTTP_1_1_REQUIRED
}
