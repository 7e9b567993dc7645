// Stand-in for Tika's Metadata: named values added by parsers.
package org.apache.tika.metadata

class Metadata {
    private val values = LinkedHashMap<String, MutableList<String>>()

    fun add(name: String, value: String) {
        values.getOrPut(name) { ArrayList() }.add(value)
    }

    fun get(name: String): String? = values[name]?.firstOrNull()
}
