package billing

import android.os.IBinder
import com.google.android.gms.internal.play_billing.f_2

/** A client bound to the billing service: gives the connected service proxy. */
class BillingClientHolder(private val service: BillingServiceProxy) {
    fun getService(): BillingServiceProxy = service
}

/** Proxy of the billing service's binder. */
class BillingServiceProxy(remote: IBinder, descriptor: String) : f_2(remote, descriptor)
