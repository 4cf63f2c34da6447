/*
 * Holds hand-written bindings that look up an account layout's views by id once, at construction.
 * They expose those views as fields and offer setters that push a user, an error or a loading
 * state into them. The three account bindings share AccountBinding, which wraps the toolbar and
 * sets the layout direction from a language code. ChangePasswordFragmentBinding has its own
 * toolbar binding and shows a progress view driven by LiveData. Each binding is built through its
 * inflate, which inflates the layout and hands the resulting root to the constructor.
 */
package q7

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewTreeLifecycleOwner
import com.elnevik.storefrontapp.data.auth.models.UserProfile
import com.google.android.material.textfield.TextInputLayout
import com.makane.superchickenjo.R
import java.util.Locale

/** An account screen's binding: its toolbar, and the language whose direction it is laid out in. */
abstract class AccountBinding(root: View) : ViewDataBinding(root) {
    val toolbarLayout = LayoutFashionToolbarBinding(root.findViewById(R.id.toolbarLayout))

    var locale: String? = null
        set(value) {
            field = value
            // A null code becomes an empty one. For example, "ar" lays the screen out right to
            // left and "en" lays it out left to right.
            root.layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale(value.orEmpty()))
        }
}

/** Binding of layout fragment_account_info. */
class FragmentAccountInfoBinding(root: View) : AccountBinding(root) {
    val btnEdit: View = root.findViewById(R.id.btnEdit)
    private val name: TextView = root.findViewById(R.id.name)
    private val email: TextView = root.findViewById(R.id.email)
    private val phone: TextView = root.findViewById(R.id.phone)

    fun setUser(user: UserProfile?) {
        // Null name parts are dropped, so a lone first name shows without a trailing space, and a
        // null user shows an empty name.
        name.text = listOfNotNull(user?.firstName, user?.lastName).joinToString(" ")
        email.text = user?.email
        phone.text = user?.phone
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentAccountInfoBinding(inflateInternal(inflater, R.layout.fragment_account_info, parent, attachToParent))
    }
}

/** Binding of layout fragment_account_edit. */
class FragmentAccountEditBinding(root: View) : AccountBinding(root) {
    val firstName: EditText = root.findViewById(R.id.firstName)
    val lastName: EditText = root.findViewById(R.id.lastName)
    val email: EditText = root.findViewById(R.id.emailET)
    val phone: EditText = root.findViewById(R.id.mobile)
    val txtPhoneCountry: TextView = root.findViewById(R.id.txtPhoneCountry)
    val btnSave: View = root.findViewById(R.id.btnSave)
    private val error: TextView = root.findViewById(R.id.error)

    /**
     * Fills the editable fields from the user, and any null value leaves its field empty.
     */
    fun setUser(user: UserProfile?) {
        firstName.setText(user?.firstName)
        lastName.setText(user?.lastName)
        email.setText(user?.email)
        phone.setText(user?.phone)
    }

    fun setError(message: String?) {
        error.text = message
        // A null or empty message hides the error line.
        error.isVisible = !message.isNullOrEmpty()
    }

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentAccountEditBinding(inflateInternal(inflater, R.layout.fragment_account_edit, parent, attachToParent))
    }
}

/** Binding of layout fragment_account_change_password. */
class FragmentAccountChangePasswordBinding(root: View) : AccountBinding(root) {
    val currentPassword: TextInputLayout = root.findViewById(R.id.currentPassword)
    val newPassword: TextInputLayout = root.findViewById(R.id.newPassword)
    val confirmPassword: TextInputLayout = root.findViewById(R.id.confirmPassword)
    val btnSave: View = root.findViewById(R.id.btnSave)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentAccountChangePasswordBinding(inflateInternal(inflater, R.layout.fragment_account_change_password, parent, attachToParent))
    }
}

/** Binding of layout change_password_fragment. */
class ChangePasswordFragmentBinding(root: View) : ViewDataBinding(root) {
    val toolbarLayout = LayoutToolbarBinding(root.findViewById(R.id.toolbarLayout))
    val currentPassword: TextInputLayout = root.findViewById(R.id.currentPassword)
    val newPassword: TextInputLayout = root.findViewById(R.id.newPassword)
    val confirmPassword: TextInputLayout = root.findViewById(R.id.confirmPassword)
    val save: View = root.findViewById(R.id.save)
    private val progress: View = root.findViewById(R.id.progress)

    var uiState: LiveData<Boolean>? = null
        set(value) {
            field = value
            // ViewTreeLifecycleOwner.get gives null until the root sits in a tree with an owner,
            // and the !! then throws. The progress view shows while the value is true.
            value?.observe(ViewTreeLifecycleOwner.get(root)!!) { progress.isVisible = it }
        }

    companion object {
        /**
         * Inflates change_password_fragment and wraps its root.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ChangePasswordFragmentBinding(inflateInternal(inflater, R.layout.change_password_fragment, parent, attachToParent))
    }
}
