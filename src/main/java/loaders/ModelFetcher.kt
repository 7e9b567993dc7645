package loaders

import android.content.ContentResolver
import android.content.res.Resources
import android.net.Uri
import com.bumptech.glide.load.data.e_2

/** Builds the data fetcher for a model, or null when it does not handle the model. */
fun interface ModelFetcher {
    fun buildFetcher(model: Any): e_2?
}

fun interface FetcherFactory {
    fun createFetcher(registry: FetcherRegistry): ModelFetcher
}

interface StreamFetcherFactory {
    fun createStreamFetcher(uri: Uri): e_2
}

/** Fetcher factories by (model class, data class). */
class FetcherRegistry {
    private val factories = HashMap<Pair<Class<*>, Class<*>>, FetcherFactory>()

    fun append(modelClass: Class<*>, dataClass: Class<*>, factory: FetcherFactory) {
        factories[modelClass to dataClass] = factory
    }

    fun build(modelClass: Class<*>, dataClass: Class<*>): ModelFetcher {
        return factories.getValue(modelClass to dataClass).createFetcher(this)
    }
}

/** Turns a resource id into its android.resource Uri for the Uri fetcher. */
class ResourceFetcher(private val resources: Resources, private val uriFetcher: ModelFetcher) : ModelFetcher {
    override fun buildFetcher(model: Any): e_2? {
        val id = model as? Int ?: return null
        val uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources.getResourcePackageName(id) + "/" +
            resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id))
        return uriFetcher.buildFetcher(uri)
    }
}

/** Fetches local (content, file, android.resource) Uris through the factory. */
class UriFetcher(private val factory: StreamFetcherFactory) : ModelFetcher {
    override fun buildFetcher(model: Any): e_2? {
        val uri = model as? Uri ?: return null
        val local = uri.scheme in listOf(ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_FILE, ContentResolver.SCHEME_ANDROID_RESOURCE)
        return if (local) factory.createStreamFetcher(uri) else null
    }
}
