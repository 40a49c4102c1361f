/*
 * Builds the employee lookup query over cadastro_funcionario_ponto: getSQL gives the fixed SELECT,
 * and getFiltro assembles the condition text from the search text, the code-registration choice,
 * active status and the REP's company. The setters keep the filter state between calls, getFiltro
 * reads it each time it runs, and limpaFiltro puts both values back to their defaults; ordering,
 * grouping and having stay empty.
 */
package br.com.renlavio.ponto.ConsultaDB;

import br.com.futura.lib.tipo.TiposCadastro;
import br.com.renlavio.ponto.Admin.AdminControl;
import br.com.renlavio.ponto.Dialog.FuncionarioFiltrosDialog;

import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.sistema.BaseConsulta;

public class FuncionarioPontoConsultaDB extends BaseConsulta {

    /**
     * Must not be null, since getFiltro calls toUpperCase on it; an empty string adds no text
     * condition.
     */
    private String mSearchFiltroView = "";

    private AdminControl mAdminControl = new AdminControl();

    private FuncionarioFiltrosDialog.SituacaoCodigotipo mTipoSenha = FuncionarioFiltrosDialog.SituacaoCodigotipo.TODOS;

    public FuncionarioFiltrosDialog.SituacaoCodigotipo getTipoSenha() {
        return mTipoSenha;
    }

    public void setTipoSenha(FuncionarioFiltrosDialog.SituacaoCodigotipo vTipoSenha) {
        this.mTipoSenha = vTipoSenha;
    }

    public String getSearchFiltroView() {
        return mSearchFiltroView;
    }

    public void setSearchFiltroView(String mSearchFiltroView) {
        this.mSearchFiltroView = mSearchFiltroView;
    }

    @Override
    protected String getFiltro() {

        // Aspas simples duplicadas para não quebrar o literal SQL
        String sBusca = mSearchFiltroView.toUpperCase().replace("'", "''");
        Integer iEmpresa =  mAdminControl.getRepn().getEmpresaInteger();
        String sRetorno = "";

        // Matches as a substring in any of three columns: typing ana gives ANA, which is tested as
        // like '%ANA%' against upper(pis), upper(razao_social) and upper(fantasia).
        if (!sBusca.equals("")) {
            sRetorno = "((upper(pis) like '%" + sBusca + "%' ) or (upper(razao_social) like '%" + sBusca + "%') or (upper(fantasia) like '%" + sBusca + "%'))";
        }

        switch (mTipoSenha) {
            case NAO_CADASTRADO:
                // coalesce makes NULL and an empty string both count as no code.
                sRetorno = BaseDadosUtil.SetFiltro(" (coalesce(mobile_codigo_batida , '') = '') ", sRetorno);
                break;
            case CADASTRADO:
                sRetorno = BaseDadosUtil.SetFiltro(" (coalesce(mobile_codigo_batida , '') <> '') ", sRetorno);
                break;
        }


        // Compares with the enum's ordinal, so reordering the CadastroStatus constants changes
        // which stored value counts as active.
        sRetorno = BaseDadosUtil.SetFiltro(" (status = " +  TiposCadastro.CadastroStatus.ATIVO.ordinal() + ") ", sRetorno);

        // Restringe à empresa do REP, quando definida
        if(iEmpresa != null && iEmpresa != 0) {
            sRetorno = BaseDadosUtil.SetFiltro(" (fk_empresa = " + iEmpresa + ") ", sRetorno);
        }


        return  sRetorno;

    }


    @Override
    protected String getOrdem() {
        return "";
    }

    @Override
    protected String getGroupBy() {
        return "";
    }

    @Override
    protected String getHaving() {
        return "";
    }

    @Override
    protected String getSQL() {
        return  "SELECT * FROM cadastro_funcionario_ponto ";
    }

    @Override
    public void limpaFiltro() {
        setSearchFiltroView("");
        mTipoSenha = FuncionarioFiltrosDialog.SituacaoCodigotipo.TODOS;
    }
}
