package client

import com.google.android.gms.internal.play_billing.f_2
import location.ConnectionHelper

/** A Play services location client: its connection and the connected service proxy. */
class LocationClient(private val service: f_2) {
    val connectionHelper = ConnectionHelper(service.f)

    fun service(): f_2 = service
}
