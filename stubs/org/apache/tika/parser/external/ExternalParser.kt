// Stand-in for Tika's ExternalParser: reads an external tool's output and adds its metadata pattern matches.
package org.apache.tika.parser.external

import java.io.InputStream
import java.util.regex.Pattern
import org.apache.tika.metadata.Metadata

/** [metadataPatterns] maps a line pattern to the metadata name its first group (or whole match) goes to. */
class ExternalParser(private val metadataPatterns: Map<Pattern, String>) {
    companion object {
        fun c(parser: ExternalParser, stream: InputStream, metadata: Metadata) {
            stream.bufferedReader().useLines { lines ->
                for (line in lines) {
                    for ((pattern, name) in parser.metadataPatterns) {
                        val match = pattern.matcher(line)
                        if (match.find()) metadata.add(name, if (match.groupCount() > 0) match.group(1) else match.group())
                    }
                }
            }
        }
    }
}
