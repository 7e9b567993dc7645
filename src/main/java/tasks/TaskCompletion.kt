package tasks

import java.util.concurrent.CompletableFuture

class TaskCompletion : CompletableFuture<Any?>()
