/*
 * Posts the token as the body, with the caller's headers; the Response holds the server settings
 * that token points at.
 */
package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.TokenConfigEntity

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface TokenConfigService {
    @POST("api/token-config")
    suspend fun getTokenConfig(@Body token: TokenData, @HeaderMap header: Map<String, String>): Response<TokenConfigEntity>
}
