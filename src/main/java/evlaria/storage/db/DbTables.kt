package evlaria.storage.db

/**
 * The column part of a CREATE TABLE statement: "name TYPE" pairs joined by ", ", in map order.
 */
fun createDbTable(columnTypes: Map<String, String>): String =
    columnTypes.entries.joinToString(", ") { "${it.key} ${it.value}" }
