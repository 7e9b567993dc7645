package engine

/** What a pooled job is built from: four stage executors, two listeners and the pool. */
class JobFactoryArgs(
    val diskCacheExecutor: Any?,
    val sourceExecutor: Any?,
    val unlimitedExecutor: Any?,
    val animationExecutor: Any?,
    val jobListener: Any?,
    val resourceListener: Any?,
    val pool: Any?,
)
