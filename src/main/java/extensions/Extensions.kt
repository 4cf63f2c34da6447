package extensions

import android.os.Handler
import android.os.Looper
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import tasks.TaskRunnable

/** The field's text, each time it changes. */
fun EditText.textChanges(): LiveData<String> {
    val text = MutableLiveData<String>()
    doAfterTextChanged { text.value = it?.toString().orEmpty() }
    return text
}

/** The source's value once it has stayed the same for [millis]; quicker changes are dropped. */
fun <T> LiveData<T>.debounce(millis: Long): LiveData<T> {
    val handler = Handler(Looper.getMainLooper())
    val result = MediatorLiveData<T>()
    val copy = TaskRunnable(result, this, 0)
    result.addSource(this) {
        handler.removeCallbacks(copy)
        handler.postDelayed(copy, millis)
    }
    return result
}
