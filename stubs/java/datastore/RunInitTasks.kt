// Stand-in for AndroidX DataStore's State and its run-init-tasks-then-read lambda (library not served).
package datastore

import app.auth.firebase.MultiStageWorker

class DataState(val value: Any?, val version: Int = 0)

class RunInitTasks(val store: DataStoreImpl, val owner: MultiStageWorker, val continuation: Any?) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        for (task in owner.third as List<*>) (task as suspend (DataStoreImpl) -> Unit).invoke(store)
        return DataStoreImpl.readState(store, true)
    }
}
