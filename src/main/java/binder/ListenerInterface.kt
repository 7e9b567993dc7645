package binder

import android.os.IBinder
import android.os.IInterface
import com.google.android.gms.internal.play_billing.f_2

/** The local location-listener interface. */
interface ListenerInterface : IInterface

/** Proxy of a location listener in another process; kind names the proxy variant. */
class ListenerProxy(remote: IBinder, descriptor: String, kind: Int) : f_2(remote, descriptor)
