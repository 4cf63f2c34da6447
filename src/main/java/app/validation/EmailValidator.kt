package app.validation

/** Whether an email address has a name, an @ and a domain with a dot. */
object EmailValidator {
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")

    fun isValid(email: String): Boolean = EMAIL.matches(email.trim())
}
