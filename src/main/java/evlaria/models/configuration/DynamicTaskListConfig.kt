/*
 * Builds the field set once, in the initializer, from a JSON array. Only names accepted by
 * isValidField are kept, and the four default fields are used when nothing survives. Because
 * isValidField is open, a subclass can change which names are accepted.
 */
package evlaria.models.configuration

import org.json.JSONArray

/**
 * Holds the set of task list fields read from the configuration.
 * Falls back to a default set of fields when none of the given fields are valid.
 */
open class DynamicTaskListConfig(jsonArray: JSONArray?) {
    companion object {
        const val FIELD_EXTERNAL_ID = "external_id"
        const val FIELD_ADDRESS = "address"
        const val FIELD_ADDRESS_SECOND_LINE = "address_second_line"
        const val FIELD_TASK_TITLE = "task_title"
        const val FIELD_CUSTOMER_NAME = "customer_name"
        const val FIELD_TASK_TYPE_LABELS = "task_type_labels"
        const val FIELD_CUSTOMER_ADDRESS_TYPE = "address_type"
        const val FIELD_CUSTOMER_LOCATION_NAME = "location_name"
        const val FIELD_ETA = "eta"

        val VALID_FIELDS: Set<String> = setOf(
            FIELD_EXTERNAL_ID,
            FIELD_ADDRESS,
            FIELD_ADDRESS_SECOND_LINE,
            FIELD_TASK_TITLE,
            FIELD_CUSTOMER_NAME,
            FIELD_TASK_TYPE_LABELS,
            FIELD_CUSTOMER_ADDRESS_TYPE,
            FIELD_CUSTOMER_LOCATION_NAME,
            FIELD_ETA
        )
    }

    /**
     * Since this is a HashSet, repeated names in the array collapse to one entry and iteration
     * order does not follow the array.
     */
    val fields = HashSet<String>()

    fun addDefaultFields() {
        fields.add(FIELD_ADDRESS)
        fields.add(FIELD_TASK_TITLE)
        fields.add(FIELD_EXTERNAL_ID)
        fields.add(FIELD_TASK_TYPE_LABELS)
    }

    open fun isValidField(field: String): Boolean {
        return VALID_FIELDS.contains(field)
    }

    init {
        // A null or empty array goes straight to the defaults: address, task_title, external_id
        // and task_type_labels.
        if (jsonArray == null || jsonArray.length() == 0) {
            addDefaultFields()
        } else {
            for (i in 0 until jsonArray.length()) {
                // optString reads a non-string entry as its text form, which is kept only if that
                // text equals a valid field name.
                val value = jsonArray.optString(i)
                if (isValidField(value)) {
                    fields.add(value)
                }
            }
            // For example, ["foo","bar"] adds nothing, so the defaults are applied, while
            // ["eta","foo"] keeps only eta.
            if (fields.isEmpty()) {
                addDefaultFields()
            }
        }
    }
}
