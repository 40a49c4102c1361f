/*
 * Login endpoints that post the token as the JSON body: doLogin returns a Call for the caller to
 * run, while renewLogin suspends and returns the Response.
 */
package melbeTec.replicador.api.services

import melbeTec.replicador.api.entities.LoginEntity

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginService {
    @POST("api/login")
    fun doLogin(@Body token: TokenData): Call<LoginEntity>

    @POST("api/login/renew")
    suspend fun renewLogin(@Body token: TokenData): Response<LoginEntity>
}
