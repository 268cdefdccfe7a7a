/*
 * Defines the Runs table schema as a column-to-SQL-type map, from which the column names and the
 * CREATE TABLE statement are derived.
 */
package evlaria.storage.db

object RunDbInfo {
    const val RUNS_TABLE_NAME = "Runs"

    private val runsColumnTypes = mapOf(
        "id" to "INTEGER PRIMARY KEY",
        "uuid" to "TEXT",
        "planned_route_id" to "INTEGER",
        "planned_route_title" to "TEXT",
        "planned_route_external_id" to "TEXT",
        "start_time" to "TEXT",
        "end_time" to "TEXT",
        "scheduled_start_time" to "TEXT",
        "scheduled_end_time" to "TEXT",
        "run_configuration_id" to "INTEGER",
    )

    /**
     * mapOf keeps insertion order, so the names follow declaration order with id first.
     */
    val runsTableColumnsKeys = runsColumnTypes.keys.toTypedArray()

    val createRunsTableSqlCommand = "CREATE TABLE IF NOT EXISTS $RUNS_TABLE_NAME(${createDbTable(runsColumnTypes)})"
}
