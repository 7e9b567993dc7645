package work

import futures.AbstractResult

/** A future its owner sets. */
class ResultFuture : AbstractResult()
