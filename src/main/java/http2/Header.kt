package http2

/**
 * One HTTP/2 header field: a name and its value.
 */
data class Header(val name: String, val value: String)
