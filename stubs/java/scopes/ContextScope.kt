// Stand-in for kotlinx.coroutines ContextScope, running its coroutines on an executor (not built on kotlinx).
package scopes

import java.util.concurrent.Executor

class ContextScope(val executor: Executor)
