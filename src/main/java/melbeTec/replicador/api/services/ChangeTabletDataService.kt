package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.TableValuesEntity

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap

interface ChangeTabletDataService {
    /** The last change id of each origin of the server's data. */
    @GET("api/change-tablet")
    suspend fun getChangeTabletData(@HeaderMap header: Map<String, String>): Response<TableValuesEntity>
}
