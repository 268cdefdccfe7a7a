/*
 * Lists the kinds of task actions, each tied to the string used for it in configuration data.
 * getByName maps incoming strings back to a constant and falls back to UNKNOWN.
 */
package evlaria.models.configuration

import evlaria.logging.BringgLog

enum class TaskAction(
    val value: String
) {
    UNKNOWN(""),
    FORM("form"),
    TAKE_PAYMENT("take_payment"),
    TAKE_PICTURE("take_picture"),
    TAKE_NOTE("take_note"),
    TAKE_SIGNATURE("take_signature"),
    TAKE_SCAN("take_scan"),
    TAKE_CASH("take_cash"),
    TAKE_TIP("take_tip"),
    OPEN_IFRAME("open_iframe"),
    ASK_QUESTION("ask_question"),
    EDIT_INVENTORY("edit_inventory"),
    COMMENT_ADDRESS("comment_address"),
    REJECT_INVENTORY("reject_inventory"),
    CANCEL_TASK("cancel_task"),
    OPEN_APP("open_app"),
    ADD_INVENTORY("add_inventory"),
    EDIT_INVENTORY_DETAILS("edit_inventory_details");

    /**
     * Only ASK_QUESTION, FORM and EDIT_INVENTORY return true; every other action, including
     * UNKNOWN, returns false.
     */
    fun canStartWithoutPrompt(): Boolean {
        return this == ASK_QUESTION ||
                this == FORM ||
                this == EDIT_INVENTORY
    }

    /**
     * Eight actions have a fixed numeric id. Any other constant logs an error and returns 0, so
     * callers get 0 instead of an exception.
     */
    fun staticId(): Int {
        return when (this) {
            FORM -> 1948035566
            TAKE_PAYMENT -> 1137313371
            TAKE_PICTURE -> 1884337694
            TAKE_NOTE -> 1420715218
            TAKE_SIGNATURE -> 1472157471
            TAKE_SCAN -> 1536026072
            TAKE_CASH -> 1411967229
            TAKE_TIP -> 1509471712
            else -> {
                BringgLog.error("TaskAction", "unsupported static id for action = [$value]")
                0
            }
        }
    }

    companion object {
        @JvmStatic
        fun getByName(name: String?): TaskAction {
            if (name.isNullOrEmpty()) {
                return UNKNOWN
            }
            values().forEach {
                // Matching ignores case, so "Take_Note" resolves to TAKE_NOTE; a name that matches
                // nothing returns UNKNOWN.
                if (it.value.equals(name, true)) {
                    return it
                }
            }
            return UNKNOWN
        }
    }
}
