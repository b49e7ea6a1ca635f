package unnamed

/**
 * One shared ClosedState, built once from the fixed string "CLOSED_EMPTY".
 */
object ClosedStates {
    @JvmField
    val closedEmpty: ClosedState = ClosedState("CLOSED_EMPTY")
}
