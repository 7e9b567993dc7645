// Stand-in for ironSource's string hider: returns its first argument unchanged and decodes nothing.
package com.ironsource.adqualitysdk.sdk

object StringFog {
    @JvmStatic
    fun decrypt(text: String, key: String): String = text
}
