/*
 * Callbacks for a compressed profile and for a received result code with its data.
 */
package profiling

interface InstallObserver {
    fun onProfileCompressed()

    fun onResultReceived(code: Int, data: Any?)
}
