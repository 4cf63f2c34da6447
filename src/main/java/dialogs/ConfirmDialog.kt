/*
 * Builds an AlertDialog entirely from values that newInstance stores in the arguments, so the
 * system can recreate the dialog from its Bundle. The listener passed to setListener hears taps on
 * the positive and negative buttons. The listener is a plain field and is not saved in the
 * arguments. After the dialog is recreated, it is null until setListener is called again, and taps
 * in between reach no one.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Asks the shopper to confirm; the listener hears which button was tapped. */
class ConfirmDialog : DialogFragment() {

    interface ConfirmDialogListener {
        fun onConfirm()
        fun onCancel()
    }

    private var listener: ConfirmDialogListener? = null

    fun setListener(listener: ConfirmDialogListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // When false, back presses and taps outside the dialog do not close it, so only a button
        // can close it.
        isCancelable = args.getBoolean(CANCELABLE)
        // The icon and both button labels are resource ids, while the title and message are plain
        // text. The negative button is added only when showNegative is set.
        return AlertDialog.Builder(requireContext())
            .setIcon(args.getInt(ICON))
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(args.getInt(POSITIVE)) { _, _ -> listener?.onConfirm() }
            .apply { if (args.getBoolean(SHOW_NEGATIVE)) setNegativeButton(args.getInt(NEGATIVE)) { _, _ -> listener?.onCancel() } }
            .create()
    }

    companion object {
        private const val MESSAGE = "message"
        private const val TITLE = "title"
        private const val POSITIVE = "positive"
        private const val NEGATIVE = "negative"
        private const val ICON = "icon"
        private const val CANCELABLE = "cancelable"
        private const val SHOW_NEGATIVE = "showNegative"

        /**
         * The title may be null, in which case the dialog shows no title.
         */
        fun newInstance(
            message: String, title: String?, positive: Int, negative: Int, icon: Int, cancelable: Boolean, showNegative: Boolean
        ) = ConfirmDialog().apply {
            arguments = Bundle().apply {
                putString(MESSAGE, message)
                putString(TITLE, title)
                putInt(POSITIVE, positive)
                putInt(NEGATIVE, negative)
                putInt(ICON, icon)
                putBoolean(CANCELABLE, cancelable)
                putBoolean(SHOW_NEGATIVE, showNegative)
            }
        }
    }
}
