package unnamed

/** Whether a database's schema matched the expected one; otherwise both schemas in a message. */
class ValidationResult(val isValid: Boolean, val expectedFoundMsg: String?)
