package listeners

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled near its end: once per page, until
 * resetState starts the list over.
 */
abstract class EndlessScrollListener(private val layoutManager: RecyclerView.LayoutManager) : RecyclerView.OnScrollListener() {
    private var requestedAt = -1

    abstract fun onLoadMore()

    fun resetState() {
        requestedAt = -1
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val last = (layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
        val count = layoutManager.itemCount
        if (count > 0 && last >= count - THRESHOLD && requestedAt != count) {
            requestedAt = count
            onLoadMore()
        }
    }

    companion object {
        private const val THRESHOLD = 2
    }
}
