/*
 * Defines an event payload with metadata, its target backend's name, and a font load's context.
 */
package transport

import android.content.Context

class TransportTarget(@JvmField val backendName: String)

data class TransportEvent(val payload: String, val metadata: Map<String, String> = emptyMap())

class FontLoadRequest(@JvmField val context: Context)
