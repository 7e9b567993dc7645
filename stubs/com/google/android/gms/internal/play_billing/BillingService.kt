// Stand-in for the Play billing service: a local Binder that keeps the request bodies its one-way calls (transaction 1) deliver, and grants nothing.
package com.google.android.gms.internal.play_billing

import android.os.Binder
import android.os.Bundle
import android.os.Parcel

class BillingService : Binder() {
    val requests = ArrayList<Bundle?>()

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code != 1) return super.onTransact(code, data, reply, flags)
        data.enforceInterface(DESCRIPTOR)
        requests.add(if (data.readInt() == 1) data.readBundle(javaClass.classLoader) else null)
        return true
    }

    companion object {
        const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"
    }
}
