/*
 * Holds a buffer's enabled flag and size, off and zero by default.
 */
package settings

class BufferSettings {
    var enabled = false
    var size = 0
}
