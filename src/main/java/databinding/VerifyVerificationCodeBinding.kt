/*
 * Holds the sign-in code screen: four code fields (num1 to num4), the continue and resend buttons,
 * a timer, the phone number with its change link, and a toolbar whose title names the store.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.elnevik.storefrontapp.data.store.models.Store
import com.makane.superchickenjo.R
import q7.LayoutToolbarBinding

/** Binding of layout verify_verification_code. */
class VerifyVerificationCodeBinding(root: View) : ViewDataBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val num1: EditText = root.findViewById(R.id.num1)
    val num2: EditText = root.findViewById(R.id.num2)
    val num3: EditText = root.findViewById(R.id.num3)
    val num4: EditText = root.findViewById(R.id.num4)
    val continueBtn: View = root.findViewById(R.id.continueBtn)
    val resendCode: View = root.findViewById(R.id.resendCode)
    val timer: TextView = root.findViewById(R.id.timer)
    val phone: TextView = root.findViewById(R.id.phone)
    val changePhone: View = root.findViewById(R.id.changePhone)

    /** The store signed in to, named in the title. */
    fun setStoreInfo(store: Store?) {
        // A null store or store name fills sign_in_to with an empty string rather than failing.
        toolbarLayout.title.text = root.context.getString(R.string.sign_in_to, store?.name.orEmpty())
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            VerifyVerificationCodeBinding(inflateInternal(inflater, R.layout.verify_verification_code, parent, attachToParent))
    }
}
