package evlaria.models.configuration

/**
 * Whether clusters are kept to one customer: never, or only tasks of the same customer together.
 */
enum class ClusterRuleType(val id: Int) {
    NONE(0),
    SAME_CUSTOMER(1);

    companion object {
        /**
         * An unknown id gives NONE.
         */
        @JvmStatic
        fun getById(id: Int): ClusterRuleType = values().firstOrNull { it.id == id } ?: NONE
    }
}
