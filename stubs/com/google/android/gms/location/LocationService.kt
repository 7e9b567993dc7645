// Stand-in for Play services' location service: a local Binder whose transaction 59 adds (op 1) or removes (op 2) a listener and its callback.
package com.google.android.gms.location

import android.os.Binder
import android.os.IBinder
import android.os.Parcel

class LocationService : Binder() {
    val listeners = HashMap<IBinder?, IBinder?>()

    /** Reads the sent object's fields by id: 1 the op, 3 the listener, 6 the callback. */
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 59) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        data.readInt()
        data.readInt()
        val end = data.readInt() + data.dataPosition()
        val fields = HashMap<Int, Any?>()
        while (data.dataPosition() < end) {
            val header = data.readInt()
            val size = if (header ushr 16 == 0xFFFF) data.readInt() else header ushr 16
            val start = data.dataPosition()
            val id = header and 0xFFFF
            fields[id] = if (id == 1) data.readInt() else if (id == 2) null else data.readStrongBinder()
            data.setDataPosition(start + size)
        }
        val listener = fields[3] as IBinder?
        if (fields[1] == 1) listeners[listener] = fields[6] as IBinder? else listeners.remove(listener)
        reply?.writeNoException()
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.google.android.gms.location.internal.IGoogleLocationManagerService"
    }
}
