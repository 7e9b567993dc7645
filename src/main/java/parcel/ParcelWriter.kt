package parcel

import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable

/** Writes objects as id-tagged fields, each headed by its id and byte length. */
object ParcelWriter {
    /** Opens an object or field whose length is patched in later; returns where its body starts. */
    fun beginObject(parcel: Parcel, headerId: Int): Int {
        parcel.writeInt(headerId or -0x10000)
        parcel.writeInt(0)
        return parcel.dataPosition()
    }

    fun writeHeader(parcel: Parcel, fieldId: Int, size: Int) {
        parcel.writeInt(fieldId or (size shl 16))
    }

    fun writeParcelable(parcel: Parcel, fieldId: Int, value: Parcelable, flags: Int) {
        val start = beginObject(parcel, fieldId)
        value.writeToParcel(parcel, flags)
        finishObject(parcel, start)
    }

    fun writeBinder(parcel: Parcel, fieldId: Int, binder: IBinder) {
        val start = beginObject(parcel, fieldId)
        parcel.writeStrongBinder(binder)
        finishObject(parcel, start)
    }

    /** Patches the length of the object or field whose body starts at [start]. */
    fun finishObject(parcel: Parcel, start: Int) {
        val end = parcel.dataPosition()
        parcel.setDataPosition(start - 4)
        parcel.writeInt(end - start)
        parcel.setDataPosition(end)
    }
}
