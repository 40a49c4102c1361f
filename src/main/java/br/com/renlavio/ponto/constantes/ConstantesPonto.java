/*
 * Holds shared SQL text and key and request-code constants. The queries read companies, e-mail
 * settings, the REPN clock row for a serial, company addresses of two types, employees joined with
 * their punch data, and face-recognition rows. Several queries alias a parenthesised expression to
 * a plain column name so readers see a stable name. The string constants serve as named keys, and
 * the int codes tell request results apart.
 */
package br.com.renlavio.ponto.constantes;

import melbeTec.model.geral.CadastroEndereco;

public class ConstantesPonto {
    /**
     * Returns only records flagged as companies (CHK_EMPRESA = 'S'). Each fragment is padded with
     * spaces, and that padding is what keeps tokens such as STATUS and FROM apart once the pieces
     * are concatenated.
     */
    public static final String SQL_SELECT_EMPRESA =
            " SELECT                                                                       " +

                    "ID                         " +
                    ",     RAZAO_SOCIAL               " +
                    ",     FANTASIA                   " +
                    ",     CNPJ_CPF                   " +
                    ",      CHK_EMPRESA                " +
                    ",      STATUS                        " +

                    "FROM CADASTRO WHERE CHK_EMPRESA = 'S';";

    /**
     * Reads every column of EMAIL with no filter.
     */
    public static final String SQL_SELECT_EMAIL =
            "SELECT * FROM EMAIL;";

    /**
     * Entries such as (COMPAT_FUSO_HORARIO_1) FUSO_HORARIO expose whatever expression is in the
     * parentheses under the plain column name. The ':SERIAL' token sits inside quotes, so the
     * query compares against that literal text unless the token is replaced in the string before
     * it runs.
     */
    public static final String SQL_SELECT_REP =
            " SELECT                                                                       " +

                    "ID                         " +
                    ",     MODO                       " +
                    ",     DESCRICAO                  " +
                    ",     TIPOCOM                    " +

                    ",     PORTA                      " +
                    ",     MACADDRESS                 " +
                    ",     MODELO                     " +
                    ",     TCPPORT                    " +

                    ",     IP                         " +
                    ",     NFABRICACAO                " +
                    ",     FK_EMPRESA                 " +
                    ",     NSR                        " +

                    ",     STATUS                     " +
                    ",     DATA_SINCRONIZAR           " +
                    ",     USUARIO_WEB                " +
                    ",     SENHA_WEB                  " +

                    ",     CPF_RESPONSAVEL            " +
                    ",     MASTERKEY                  " +
                    ",     CARACTERES_PIS             " +
                    ",     REP_TIPO                   " +

                    ",     SERIAL                     " +

                    ",     MOBILE_CAPTURA_GPS         " +
                    ",     MOBILE_BATIDA_SENHA        " +
                    ",     MOBILE_BATIDA_RECON_FACIAL " +
                    ",     MOBILE_BATIDA_NFC          " +
                    ",     MOBILE_BATIDA_DIGITAL      " +
                    ",     MOBILE_CAPTURA_SELF        " +
                    ",     MOBILE_IMPRIME             " +
                    ",     MOBILE_EMAIL_CONFIRMACAO   " +
                    ",     FK_EMAIL_CONFIG            " +
                    ",     FUNC_MULTI_EMPRESA         " +
                    ",     UTILIZA_PONTO_OFFLINE      " +
                    ",     SENHA_ADMIN                " +
                    ",     MOBILE_BATIDA_QR_CODE      " +
                    ",    (COMPAT_UTILIZA_BATIDA_CARTAO_1) UTILIZA_BATIDA_CARTAO" +
                    ",    (COMPAT_FK_END_PRESTACAO_SERVICO_1) FK_END_PRESTACAO_SERVICO" +
                    ",    (COMPAT_FUSO_HORARIO_1) FUSO_HORARIO" +
                    ",    (COMPAT_HORARIO_VERAO_1) HORARIO_VERAO"+
                    ",    MOBILE_EFEITO_SONORO"+
                    ",    MOBILE_TEMPO_CONTADOR"+
                    ",    MOBILE_MODO_VERIFICA"+

                    " FROM REPN  WHERE SERIAL = ':SERIAL';";

    /**
     * Limits results to FATURA and PRESTACAO_SERVICO addresses belonging to company records. The
     * enum ordinals are written into the text when the class loads; ordinals 1 and 2, for example,
     * would give "IN(1,2)", so reordering the enum changes which stored TIPO_ENDERECO values
     * match.
     */
    public static final String SQL_SELECT_END_EMPRESA =
            " SELECT                                                                       " +

                    "CEnd.ID                       " +
                    ",     CEnd.FK_CADASTRO              " +
                    ",     CEnd.DESCRICAO                " +
                    ",     CEnd.TIPO_ENDERECO            " +

                    ",     CEnd.CEP                      " +
                    ",     CEnd.TIPO                     " +
                    ",     CEnd.LOGRADOURO               " +
                    ",     CEnd.NUMERO                   " +

                    ",     CEnd.COMPLEMENTO              " +
                    ",     CEnd.BAIRRO                   " +
                    ",     CEnd.CIDADE                   " +
                    ",     CEnd.UF                         " +

                    "FROM       CADASTRO_ENDERECO CEnd " +
                    "  INNER JOIN CADASTRO          Cad ON " +
                    "(Cad.ID = CEnd.FK_CADASTRO)" +
                    "WHERE CEnd.TIPO_ENDERECO IN("
                    + CadastroEndereco.CadastroEnderecoTipo.FATURA.ordinal() + ","
                    + CadastroEndereco.CadastroEnderecoTipo.PRESTACAO_SERVICO.ordinal()
                    + ") AND Cad.CHK_EMPRESA = 'S'";

    /**
     * The inner join keeps only CADASTRO rows that have a CADASTRO_FUNCIONARIO row. "(0)LOG" adds
     * a constant zero column named LOG, and results come back ordered by CAD.ID.
     */
    public static final String SQL_SELECT_FUNCIONARIO_CADASTRO =
            "SELECT " +
                    " CAD.ID," +
                    "CAD.RAZAO_SOCIAL," +
                    "CAD.FANTASIA," +
                    "CAD.CNPJ_CPF," +
                    "CAD.STATUS," +
                    "CAD.INSCRICAO_RG," +
                    "CAD.e_mail," +
                    "CAD.FK_EMPRESA," +
                    "CAD.CHK_FUNCIONARIO," +
                    "CAD.DATA_CADASTRO," +
                    "CAD.FISICA_JURIDICA," +
                    "CAD.chk_sincronizar_rep," +
                    "(0)LOG," +

                    "    cadfun.utiliza_ponto_mobile," +
                    "    cadfun.mobile_codigo_batida," +
                    "    cadfun.data_admissao," +
                    "    (COMPATIBILIDADE_CODIGO_CARTAO_1) codigo_cartao," +
                    "    cadfun.pis," +
                    "    cadfun.fk_repn_horario" +
                    " FROM CADASTRO CAD" +
                    " INNER JOIN CADASTRO_FUNCIONARIO CADFUN ON (CADFUN.FK_CADASTRO = CAD.ID)" +
                    " order by cad.id";

    /**
     * Returns every face-recognition column plus a constant log column set to 0.
     */
    public static final String SQL_SELECT_FUNCIONARIO_CADASTRO_RECON_FACIAL =
            "SELECT f.*, (0)log FROM CADASTRO_FUNC_RECON_FACIAL f;";

    /**
     * String keys for the punch values: id, date and time, latitude, longitude, image, execute
     * flag, company id and service-address id.
     */
    public static final String BATIDA_FUNCIONARIO_PONTO_ID = "batida_funcionario_ponto_id";
    public static final String BATIDA_FUNCIONARIO_PONTO_DATA_HORA = "batida_funcionario_ponto_data_hora";
    public static final String BATIDA_FUNCIONARIO_PONTO_DATA_LAT = "batida_funcionario_ponto_data_lat";
    public static final String BATIDA_FUNCIONARIO_PONTO_DATA_LONG = "batida_funcionario_ponto_data_long";
    public static final String BATIDA_FUNCIONARIO_PONTO_IMAGEM = "batida_funcionario_ponto_imagem";
    public static final String BATIDA_FUNCIONARIO_PONTO_EXECUTE = "batida_funcionario_ponto_execute";
    public static final String BATIDA_FUNCIONARIO_PONTO_EMPRESA_ID = "batida_funcionario_ponto_empresa_id";
    public static final String BATIDA_FUNCIONARIO_PONTO_END_PRESTACAO_SERVICO_ID = "batida_funcionario_ponto_end_prestacao_servico_id";
    public static final String PONTO_SELECTED = "ponto_selected";
    public static final String LIMITE_DISPOSITIVO_ATINGIDO = "limite_dispositivo_atingido";
    /**
     * Request codes 1 to 5 are all distinct so results can be told apart; any new code needs a
     * value not already used here.
     */
    public static final int REQUEST_ENVIO_COMPROVANTES = 1;
    public static final int REQUEST_ENVIO_PENDENTE = 2;
    public static final int REQUEST_BLOQUEIO_NTP=3;

    public static final int REQUEST_ENVIO_CONFIG_EMPRESA = 4;
    public static final int REQUEST_CONFIRMACAO_BATIDA = 5;

    /**
     * These keys are static but not final, so unlike the constants above they can be reassigned at
     * runtime.
     */
    public static String FUTURA_PONTO_IMPORTACAO = "futura_ponto_importacao";
    public static String FUTURA_PONTO_IMPORTACAO_TOKEN = "futura_ponto_importacao_token";
    public static String FUTURA_PONTO_IMPORTACAO_CLIENTE_ID = "futura_ponto_importacao_cliente_id";
    public static String FUTURA_PONTO_IP_LOCAL = "futura_ponto_ip_local";
    public static String FUTURA_PONTO_PORTA_LOCAL = "futura_ponto_porta_local";

    public static String FUTURA_PONTO_AMBIENTE_DEV = "futura_ponto_ambiente_dev";
    public static String FUTURA_PONTO_VERSAO_RESUMIDA_APP = "futura_ponto_versao_resumida_app";
}
