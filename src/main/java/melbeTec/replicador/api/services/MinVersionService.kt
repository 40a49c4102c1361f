/*
 * Asks for the server's database build with the caller's headers; buildBd is null when the answer
 * lacks it.
 */
package melbeTec.replicador.api.services

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HeaderMap

/** The server's database build. */
data class VersionEntity(val buildBd: Int?)

interface MinVersionService {
    @GET("api/version")
    suspend fun getVersion(@HeaderMap header: Map<String, String>): Response<VersionEntity>
}
