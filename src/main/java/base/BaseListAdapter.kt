package base

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import tasks.TaskRunnable

/** A list of items of type [T]; rows report taps through the one OnItemClickListener. */
abstract class BaseListAdapter<T, VH : BaseViewHolder<*>> : RecyclerView.Adapter<VH>() {

    fun interface OnItemClickListener {
        /** [view] is the tapped view of the row, [obj] its item. */
        fun onItemClick(view: View, obj: Any?, position: Int)
    }

    /** The screen the list is shown on; rows observe with its lifecycle. */
    class AdapterHost {
        var owner: LifecycleOwner? = null
    }

    val items: MutableList<T> = mutableListOf()
    val adapterHost = AdapterHost()
    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    fun onItemClick(view: View, item: Any?, position: Int) {
        itemClickListener?.onItemClick(view, item, position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        adapterHost.owner = ViewTreeLifecycleOwner.get(recyclerView)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: VH, position: Int) = holder.bind(position, items[position])

    protected val mainThread = Handler(Looper.getMainLooper())

    // Item updates are posted to the main thread, in the order they are asked for.

    open fun setItems(list: List<T>) {
        mainThread.post(TaskRunnable(this, list, 6))
    }

    fun clear() = setItems(emptyList())

    /** Shows [item] again where the list has it, or adds it at the end. */
    fun updateItem(item: T) {
        mainThread.post(TaskRunnable(this, item, 7))
    }

    fun addItem(item: T, index: Int) {
        mainThread.post {
            items.add(index, item)
            notifyItemInserted(index)
        }
    }

    fun removeAt(position: Int) {
        mainThread.post {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    companion object {
        /** Replaces the adapter's items with [newItems]. */
        fun <T> applyItems(adapter: BaseListAdapter<T, *>, newItems: List<T>) {
            adapter.items.clear()
            adapter.items.addAll(newItems)
            adapter.notifyDataSetChanged()
        }

        /** Shows [item] again where the adapter has it, or adds it at the end. */
        fun <T> applyItem(adapter: BaseListAdapter<T, *>, item: T) {
            val index = adapter.items.indexOf(item)
            if (index >= 0) adapter.notifyItemChanged(index)
            else {
                adapter.items.add(item)
                adapter.notifyItemInserted(adapter.items.lastIndex)
            }
        }
    }
}
