/*
 * Describes a server query that lists companies as ID, FANTASIA and CNPJ_CPF from CADASTRO, sorted
 * by FANTASIA. The base class builds the SQL from the getters below. Only rows with chk_empresa =
 * 'S' and an active status are kept.
 */
package br.com.renlavio.ponto.replicador;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

import melbeTec.replicador.consulta.BaseConsultaServidor;

public class EmpresaConsultaServidor extends BaseConsultaServidor {

    public EmpresaConsultaServidor() {
        super();
        // The query takes its server settings from the application's config, so the application
        // instance must be a FuturaMobilePontoApplication.
        mConsulta.setConfig(((FuturaMobilePontoApplication) MobileApp.getInstance()).getConfig());
        // Fields are registered in the same order as the SELECT columns.
        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("FANTASIA", ReplicadorBaseCmd.FormatTipo.STRING);
        addCampo("CNPJ_CPF", ReplicadorBaseCmd.FormatTipo.STRING);
    }

    @Override
    protected String getSQL() {
        return "SELECT " +
                "C.ID, " +
                "    C.FANTASIA, " +
                "    C.CNPJ_CPF " +
                "FROM CADASTRO C";
    }

    @Override
    protected String getFiltro() {
        // The inner call builds the status condition from an empty filter. Its result is passed to
        // the outer call, which adds chk_empresa = 'S'. The status value is the enum ordinal, so
        // reordering CadastroStatus changes the number compared.
        String filtro = BaseDadosUtil.SetFiltroString("c.chk_empresa",
                BaseDadosUtil.SetFiltroInteger("c.status", "",
                        TiposCadastro.CadastroStatus.ATIVO
                                .ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL),
                "S", BaseDadosUtil.FiltroStringTipo.IGUAL);

        return filtro;
    }

    @Override
    protected String getOrdem() {
        return "C.FANTASIA";
    }

    @Override
    protected String getGroupBy() {
        // Null means no GROUP BY or HAVING is added.
        return null;
    }

    @Override
    protected String getHaving() {
        return null;
    }

    @Override
    public void limparFiltro() {

    }


}
