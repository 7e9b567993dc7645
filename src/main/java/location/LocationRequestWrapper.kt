package location

import android.os.Binder
import android.os.DeadObjectException
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import binder.ListenerInterface
import com.google.android.gms.internal.play_billing.f_2
import com.google.android.gms.location.LocationRequest
import listener.ListenerHandle

/** The connection to the location service's binder. */
class ConnectionHelper(private val remote: IBinder) {
    fun ensureConnected() {
        if (!remote.isBinderAlive) {
            throw DeadObjectException()
        }
    }
}

/** The local fused-location callback interface. */
interface FusedCallback : IInterface

/** Local callback binder; it answers queryLocalInterface with itself. */
class FusedCallbackBinder : Binder(), FusedCallback {
    init {
        attachInterface(this, "com.google.android.gms.location.internal.IFusedLocationProviderCallback")
    }

    override fun asBinder(): IBinder = this
}

/** Proxy of a fused-location callback in another process. */
class FusedCallbackProxy(remote: IBinder) :
    f_2(remote, "com.google.android.gms.location.internal.IFusedLocationProviderCallback")

/** Local listener binder for the location updates of [handle]. */
class LocationListenerBinder(val handle: ListenerHandle) : Binder(), ListenerInterface {
    init {
        attachInterface(this, "com.google.android.gms.location.ILocationListener")
    }

    override fun asBinder(): IBinder = this
}

/** A location request with the caller's options, as sent to the location service. */
class LocationRequestWrapper(
    val request: LocationRequest,
    private val clients: List<Any?>,
    private val tag: String?,
    private val flag4: Boolean,
    private val flag5: Boolean,
    private val flag6: Boolean,
    private val moduleId: String?,
    private val flag8: Boolean,
    private val flag9: Boolean,
    private val attributionTag: String?,
    private val maxAgeMillis: Long,
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(clients)
        dest.writeString(tag)
        dest.writeBooleanArray(booleanArrayOf(flag4, flag5, flag6, flag8, flag9))
        dest.writeString(moduleId)
        dest.writeString(attributionTag)
        dest.writeLong(maxAgeMillis)
    }

    companion object {
        @JvmField
        val DEFAULTS: List<Any?> = emptyList()
    }
}
