/*
 * Turns a PagingRequestHelper's status reports into LiveData of NetworkState.
 */
package app.network

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendeza.zytnote.api.PagingRequestHelper
import note.paging.NetworkState

fun PagingRequestHelper.toResourceLiveData(): LiveData<NetworkState> {
    val liveData = MutableLiveData<NetworkState>()
    addListener {
        // postValue lets the listener fire on any thread. Success wins over error; on failure the
        // first error message in RequestType order is reported.
        liveData.postValue(
            when {
                it.isSuccess() -> NetworkState.success()
                it.hasError() -> NetworkState.failed(it.errorMessages())
                else -> NetworkState.running()
            }
        )
    }
    return liveData
}


private fun PagingRequestHelper.StatusReport.errorMessages(): String? {
    return PagingRequestHelper.RequestType.values().mapNotNull {
        this@errorMessages.getErrorFor(it)?.message
    }.firstOrNull()
}
