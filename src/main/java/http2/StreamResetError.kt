package http2

import java.io.IOException

/** errorCode is the HTTP/2 wire code plus one: 8 = REFUSED_STREAM, 9 = CANCEL. */
class StreamResetError(val errorCode: Int) : IOException("stream was reset: $errorCode")

class ConnectionShutdownError : IOException("connection is shutting down")
