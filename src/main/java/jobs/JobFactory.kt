package jobs

import executors.TaskExecutor
import pools.ObjectPool

interface JobListener

/** A pooled job, run on its stage executors. */
class JobFactory(
    diskCacheExecutor: TaskExecutor,
    sourceExecutor: TaskExecutor,
    unlimitedExecutor: TaskExecutor,
    animationExecutor: TaskExecutor,
    jobListener: JobListener,
    resourceListener: JobListener,
    pool: ObjectPool,
)
