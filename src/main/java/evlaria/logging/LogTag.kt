package evlaria.logging

/** Tags of the log lines that follow one flow across classes. */
object LogTag {
    const val LOGIN = "Login"
    const val START_SHIFT = "StartShift"
    const val END_SHIFT = "EndShift"
    const val GET_SHIFT = "GetShift"
    const val TASK_START = "TaskStart"
    const val TASK_ACCEPT = "TaskAccept"
    const val DATA_BASE = "DataBase"
}
