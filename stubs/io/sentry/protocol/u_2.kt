// Stand-ins for Sentry's thread record (u_2) and stack trace (t_2): plain data fields the handler fills.
package io.sentry.protocol

class u_2 {
    @JvmField var s: String? = null
    @JvmField var r: Int? = null
    @JvmField var q: Long? = null
    @JvmField var w: Boolean? = null
    @JvmField var t: String? = null
    @JvmField var u: Boolean? = null
    @JvmField var y: t_2? = null
}

class t_2(@JvmField val frames: List<SentryStackFrame>?) {
    @JvmField var s: Boolean? = null
}
