package base

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.recyclerview.widget.RecyclerView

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

    open fun setItems(list: List<T>) = applyItems(this, list)

    fun clear() = applyItems(this, emptyList())

    fun addItem(item: T, index: Int) {
        items.add(index, item)
        notifyItemInserted(index)
    }

    fun removeAt(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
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
            else adapter.addItem(item, adapter.items.size)
        }
    }
}
