/*
 * Bundles a job's four stage executors, its job and resource listeners and its object pool as
 * public fields; JobListener declares no members.
 */
package jobs

import executors.TaskExecutor
import pools.ObjectPool

interface JobListener

/** A pooled job, run on its stage executors. */
class PooledJob(
    @JvmField val diskCacheExecutor: TaskExecutor,
    @JvmField val sourceExecutor: TaskExecutor,
    @JvmField val unlimitedExecutor: TaskExecutor,
    @JvmField val animationExecutor: TaskExecutor,
    @JvmField val jobListener: JobListener,
    @JvmField val resourceListener: JobListener,
    @JvmField val pool: ObjectPool,
)
