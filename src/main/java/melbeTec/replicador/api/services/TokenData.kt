package melbeTec.replicador.api.services

/** The body of the token's requests. */
data class TokenData(val token: String)
