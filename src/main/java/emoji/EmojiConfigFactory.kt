package emoji

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import fontloader.FontConfig
import fontloader.FontMetadataLoader

object EmojiConfigFactory {
    /** The emoji font config of the system's font provider, or null when there is none. */
    fun create(context: Context): FontConfig? {
        val provider = context.packageManager
            .queryIntentContentProviders(Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)
            .firstOrNull { it.providerInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0 }
            ?: return null
        return FontConfig(FontMetadataLoader(context, provider.providerInfo.authority))
    }
}
