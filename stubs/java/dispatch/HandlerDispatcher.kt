// Stand-in for kotlinx.coroutines.android HandlerContext (not built on kotlinx).
package dispatch

import android.os.Handler

class HandlerDispatcher(val handler: Handler)
