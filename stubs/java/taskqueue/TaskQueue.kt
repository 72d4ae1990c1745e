// Stand-in for Flutter BinaryMessenger.TaskQueue: runs the handlers set on it (library not served).
package taskqueue

import java.util.concurrent.Executor

fun interface TaskQueue : Executor
