package unnamed

/**
 * One shared DisplayText, built once from the fixed string "CLOSED_EMPTY".
 */
object ClosedStates {
    @JvmField
    val closedEmpty: DisplayText = DisplayText("CLOSED_EMPTY")
}
