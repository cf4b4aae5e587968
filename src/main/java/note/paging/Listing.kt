/*
 * Groups a paged list's LiveData streams with the refresh and retry actions a caller can invoke.
 */
package note.paging

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

data class Listing<T>(
        val totalCount: LiveData<Int>,
        val pagedList: LiveData<PagedList<T>>,
        val networkState: LiveData<NetworkState>,
        val refreshState: LiveData<NetworkState>,
        val refresh: () -> Unit,
        val retry: () -> Unit
)
