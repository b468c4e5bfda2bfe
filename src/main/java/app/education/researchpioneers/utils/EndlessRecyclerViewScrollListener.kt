/*
 * Counts items between scroll events. After a request, loading stays true until the adapter
 * reports more items, which blocks repeat requests for the same end of the list. A drop in the
 * count is treated as a reset to page 0. resetState does the same by hand, so the next load asks
 * for page 1 again.
 */
package app.education.researchpioneers.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Calls onLoadMore when the list is scrolled to within a few rows of its end. */
abstract class EndlessRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) :
    RecyclerView.OnScrollListener() {

    private val visibleThreshold = 5
    private var currentPage = 0
    private var previousTotalItemCount = 0
    private var loading = true

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0
            previousTotalItemCount = totalItemCount
            // If the list emptied, loading is false, so the next scroll at once asks for page 1,
            // since -1 + 5 > 0.
            loading = totalItemCount != 0
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        // Example: with 20 items, last visible position 15 gives 15 + 5 > 20, which is false.
        // Position 16 gives 21 > 20, so it fires and asks for page 1.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    fun resetState() {
        currentPage = 0
        previousTotalItemCount = 0
        loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}
