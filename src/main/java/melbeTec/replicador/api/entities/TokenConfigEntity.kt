package melbeTec.replicador.api.entities

import com.google.gson.annotations.SerializedName

/** The replication server a token points at (its CONFIGURACAO_MOBILE row). */
data class TokenConfigEntity(
    @SerializedName("SERVIDOR_IP") val servidorIp: String?,
    @SerializedName("SERVIDOR_IPLOCAL") val servidorIplocal: String?,
    @SerializedName("SERVIDOR_PORTA") val servidorPorta: Int,
    @SerializedName("SERVIDOR_PORTALOCAL") val servidorPortalocal: Int,
    @SerializedName("SERVIDOR_USER") val servidorUser: String?,
    @SerializedName("SERVIDOR_PASSWORD") val servidorPassword: String?,
    @SerializedName("SERVIDOR_USA_AUT_LOCAL") val servidorUsaAutLocal: String?,
    @SerializedName("SERVIDOR_USER_LOCAL") val servidorUserLocal: String?,
    @SerializedName("SERVIDOR_PASSWORD_LOCAL") val servidorPasswordLocal: String?,
    @SerializedName("SERVIDOR_PREFERENCIAL") val servidorPreferencial: Int,
    @SerializedName("SERVIDOR_ID_CLIENTE") val servidorIdCliente: Int,
    @SerializedName("USA_CONFIG_SERVIDOR") val usaConfigServidor: String?
)
