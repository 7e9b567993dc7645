// Example: runs a few of the library's jobs on input it makes and prints what they compute.
package example

import app.bridge.CompositeHandler
import app.util.ObjectWrapper
import headers.HeaderBuilder
import org.json.JSONObject

fun main() {
    for (text in listOf("250us", "1.5s", "12 parsecs")) {
        println("parseDuration(\"$text\") = ${ObjectWrapper.parseDuration(text)} ms")
    }
    for (text in listOf("4MB", "512KB", "lots")) {
        println("parseByteSize(\"$text\") = ${ObjectWrapper.parseByteSize(text)} bytes")
    }
    val json = JSONObject("{\"id\":7,\"tags\":[\"a\",{\"b\":true}],\"owner\":{\"name\":\"Ada\"}}")
    println("toMap($json) = ${CompositeHandler.toMap(json)}")
    val request = ObjectWrapper("ExamplePlayer/1.0", 3, "12345678")
    request.addHeaders(listOf("transport: RTP/AVP;unicast", "Accept:application/sdp"))
    println("RTSP headers = ${(request.value as HeaderBuilder).map}")
}
