package requests

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

/** A request whose body goes to the service as a Bundle. */
class ParcelableRequest(private val body: Bundle) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBundle(body)
    }
}
