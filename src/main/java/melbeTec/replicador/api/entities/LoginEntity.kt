package melbeTec.replicador.api.entities

/** The API's answer to a login: the bearer token of the next requests. */
data class LoginEntity(val access_token: String?)
