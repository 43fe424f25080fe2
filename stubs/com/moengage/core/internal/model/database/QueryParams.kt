// Stand-in for the marketing SDK core's database query models (not served).
package com.moengage.core.internal.model.database

class QueryParams(
    val projection: Array<String>,
    val whereClause: WhereClause?,
    val orderBy: String? = null
)

class WhereClause(val selection: String, val selectionArgs: Array<String>)
