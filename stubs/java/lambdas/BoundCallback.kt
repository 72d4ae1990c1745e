// Stand-in for merged library lambdas: SurfaceProcessorNode's SurfaceOutput callback (kind 10) and the MFA-withdraw response callback (kind 22).
package lambdas

import app.auth.firebase.MultiStageWorker
import com.google.android.gms.internal.firebase_auth_api.G0_2
import com.google.android.gms.internal.firebase_auth_api.Q0_2
import com.google.android.gms.internal.firebase_auth_api.W0_2
import core.StatusParser
import corelog.Logger
import futures.FutureCallback
import surface.SurfaceProcessor

class BoundCallback(@JvmField val owner: Any?, @JvmField val value: Any?, @JvmField val kind: Int, @JvmField val flag: Boolean) : FutureCallback, W0_2 {
    override fun onSuccess(result: Any?) {
        ((owner as MultiStageWorker).first as SurfaceProcessor).onOutputSurface(result!!)
    }

    override fun onFailure(t: Throwable) = Logger.warn("SurfaceProcessorNode", "Downstream node failed to provide Surface. Edge: $value", t)

    override fun h(response: Q0_2) = (value as G0_2).onSuccess(response)

    override fun zza(message: String) = (value as G0_2).q(StatusParser.parse(message))
}
