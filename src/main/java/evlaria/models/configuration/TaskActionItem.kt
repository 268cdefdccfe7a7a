package evlaria.models.configuration

import evlaria.models.enums.ActionRule
import org.json.JSONObject
import java.io.Serializable

/**
 * One action a waypoint asks the driver for (photo, note, form ...), and the rule of when it is
 * allowed.
 */
open class TaskActionItem @JvmOverloads constructor(
    val id: Long,
    val taskAction: TaskAction,
    val rule: ActionRule,
    val title: String,
    /** The action's "data" object as text (a form's definition), kept as text to stay Serializable. */
    val dataJson: String? = null,
) : Serializable {
    val data: JSONObject?
        get() = dataJson?.let { JSONObject(it) }

    override fun equals(other: Any?): Boolean = other is TaskActionItem && other.javaClass == javaClass &&
        id == other.id && taskAction == other.taskAction && rule == other.rule && title == other.title &&
        dataJson == other.dataJson

    override fun hashCode(): Int = listOf(id, taskAction, rule, title, dataJson).hashCode()

    override fun toString(): String =
        "${javaClass.simpleName}(id=$id, taskAction=$taskAction, rule=$rule, title=$title, dataJson=$dataJson)"
}
