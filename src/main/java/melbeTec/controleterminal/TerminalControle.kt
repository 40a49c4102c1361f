package melbeTec.controleterminal

/** This terminal as the licence server registers it: client, system, serial and machine name. */
data class TerminalControle(
    val cliente_id: Int,
    val sistema_id: Int,
    val nro_serie: String,
    val maquina_nome: String
)

/** How many terminals the client's licence allows for the system, and how many are in use. */
data class SistemaLimite(val qtd_terminal: Int, val qtd_ocupado: Int)

data class DadosSistema(val sistema_limite: List<SistemaLimite>)

/** The terminals registered for the client's system. */
data class ListaTerminais(val terminais: List<TerminalControle>)
