package melbeTec.replicador.api.entities

/** A page of rows of a table (each a map of its columns). */
data class TableValuesEntity(val values: Array<Any>?)
