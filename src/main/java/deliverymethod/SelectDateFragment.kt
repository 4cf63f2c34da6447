/*
 * Builds its screen in code as one vertical column: a title, a row of days from the schedule, a
 * row of whole hours, and a hidden error line. The picked day and hour are joined and reported to
 * the callback as a Date. The type, schedule and earliest hour live in the arguments Bundle.
 * newInstance fills them, updateSchedule rewrites them, and show rebuilds every view from them.
 * The picked day is kept only in a field, so tapping an hour before any day reports nothing.
 * timeError is kept in its field and put back onto each rebuilt error line.
 */
package deliverymethod

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.makane.superchickenjo.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Picks a day of the schedule and an hour from the earliest one, for a visit ("TYPE_BOOK_TIME")
 * or a pick-up ("TYPE_PICK_UP"); the chosen time goes to the callback.
 */
class SelectDateFragment : Fragment() {

    fun interface Callback {
        fun onDateSelected(date: java.util.Date)
    }

    var callback: Callback? = null

    /** The error the checkout found with the time, shown under the choices. */
    var timeError: String? = null
        set(value) {
            field = value
            // The error line is found by its tag. Before the view exists, or after it is gone,
            // only the field changes.
            view?.findViewWithTag<TextView>(ERROR)?.apply { text = value; isVisible = !value.isNullOrEmpty() }
        }

    /**
     * Set by a tap on a day and read by a tap on an hour. It is not in the arguments, so a rebuild
     * does not clear it.
     */
    private var day: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = show()

    fun updateSchedule(type: String, schedule: List<String>?, earliest: Int?) {
        requireArguments().putString(TYPE, type)
        requireArguments().putStringArrayList(SCHEDULE, ArrayList(schedule.orEmpty()))
        // A null earliest becomes 0, so the hours then run from 00:00 through 20:00.
        requireArguments().putInt(EARLIEST, earliest ?: 0)
        // Before onViewCreated the values are only stored, and onViewCreated shows them later.
        if (view != null) show()
    }

    private fun show() {
        val root = view as LinearLayout
        // Clearing the column first keeps a second call from stacking a second set of rows under
        // the first.
        root.removeAllViews()
        val args = requireArguments()
        root.addView(TextView(context).apply {
            setText(if (args.getString(TYPE) == TYPE_PICK_UP) R.string.pick_up_time else R.string.visit_time)
        })
        root.addView(choices(args.getStringArrayList(SCHEDULE).orEmpty()) { day = it })
        // An earliest of 18 gives "18:00", "19:00" and "20:00". An earliest above 20 gives an
        // empty range, so no hours appear.
        root.addView(choices((args.getInt(EARLIEST)..LAST_HOUR).map { "%02d:00".format(it) }) { hour ->
            val chosen = day ?: return@choices
            // Each schedule entry must read as yyyy-MM-dd, because parse throws on text that does
            // not match the pattern.
            callback?.onDateSelected(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).parse("$chosen $hour")!!)
        })
        root.addView(TextView(context).apply { tag = ERROR; isVisible = false })
        // Assigning the field to itself runs the setter, which copies the kept error onto the
        // error line that was just created.
        timeError = timeError
    }

    private fun choices(values: List<String>, onPick: (String) -> Unit) = RadioGroup(context).apply {
        orientation = RadioGroup.HORIZONTAL
        // Each button gets a generated id so the RadioGroup can keep exactly one button checked in
        // each row.
        values.forEach { value ->
            addView(RadioButton(context).apply { id = View.generateViewId(); text = value; setOnClickListener { onPick(value) } })
        }
    }

    companion object {
        private const val TYPE = "type"
        private const val SCHEDULE = "schedule"
        private const val EARLIEST = "earliest"
        private const val ERROR = "error"
        private const val TYPE_PICK_UP = "TYPE_PICK_UP"
        /**
         * The last hour offered, inclusive.
         */
        private const val LAST_HOUR = 20

        fun newInstance(type: String, schedule: List<String>?, earliest: Int?) = SelectDateFragment().apply {
            arguments = Bundle().apply {
                putString(TYPE, type)
                putStringArrayList(SCHEDULE, ArrayList(schedule.orEmpty()))
                putInt(EARLIEST, earliest ?: 0)
            }
        }
    }
}
