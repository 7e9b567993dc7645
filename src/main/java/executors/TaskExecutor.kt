/*
 * Declares TaskExecutor, an empty class with no state.
 */
package executors

class TaskExecutor
