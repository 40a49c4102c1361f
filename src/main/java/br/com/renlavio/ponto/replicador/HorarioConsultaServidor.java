/*
 * Describes a server query that lists active schedules from REPN_HORARIO as ID and DESCRICAO,
 * sorted by DESCRICAO. It follows the same base-class pattern as the company query, with a single
 * status condition.
 */
package br.com.renlavio.ponto.replicador;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

import melbeTec.replicador.consulta.BaseConsultaServidor;

public class HorarioConsultaServidor extends BaseConsultaServidor {

    public HorarioConsultaServidor() {
        super();
        // Server settings come from the application's config, so the application instance must be
        // a FuturaMobilePontoApplication.
        mConsulta.setConfig(((FuturaMobilePontoApplication) MobileApp.getInstance()).getConfig());
        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
        addCampo("DESCRICAO", ReplicadorBaseCmd.FormatTipo.STRING);
    }

    @Override
    protected String getSQL() {
        return "SELECT " +
                "H.ID, " +
                "    H.DESCRICAO " +
                "FROM REPN_HORARIO H";
    }

    @Override
    protected String getFiltro() {
        // Starts from an empty filter and adds H.status equal to the ATIVO ordinal. Reordering
        // RepHorarioStatus changes the value compared.
        String filtro =  BaseDadosUtil.SetFiltroInteger("H.status", "",
                TiposCadastro.RepHorarioStatus.ATIVO
                        .ordinal(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

        return filtro;
    }

    @Override
    protected String getOrdem() {
        return "H.DESCRICAO";
    }

    @Override
    protected String getGroupBy() {
        // Null leaves out GROUP BY and HAVING.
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
