package parcels

/** writeToParcel flags for a plain write. */
object ParcelMarker {
    const val VALUE = 0
}

object ParcelFlags {
    const val DEFAULT = ParcelMarker.VALUE
}
