/*
 * Pages through one server table named in the path: skip rows are passed over and at most first
 * come back, so first 500 with skip 1000 gives rows 1001 to 1500.
 */
package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.TableValuesEntity

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.Query

interface TableValuesService {
    /** The table's rows from the skip-th, first at most. */
    @GET("api/tables/{table}")
    suspend fun getCadastros(@Path("table") table: String, @Query("first") first: Int, @Query("skip") skip: Int,
                             @HeaderMap header: Map<String, String>): Response<TableValuesEntity>
}
