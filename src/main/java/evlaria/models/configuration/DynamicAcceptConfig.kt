package evlaria.models.configuration

/**
 * The task fields shown when a driver accepts a task ([fields]), and the generic fields read from
 * the task's own data ([genericFields]).
 */
data class DynamicAcceptConfig(
    val fields: MutableList<String>,
    val genericFields: List<DynamicAcceptGenericField>,
)
