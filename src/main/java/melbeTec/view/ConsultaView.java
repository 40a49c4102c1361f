/*
 * Opens the shared dynamic lookup screen with an SQL statement built from a base query, an
 * optional filter and an ordering column. Each public method fixes the table, the displayed column
 * and the order, and passes the view that asked, so the result callback can tell which field the
 * chosen id belongs to. Any failure while opening is shown to the user as an error message.
 */
package melbeTec.view;

import android.app.Activity;
import android.view.View;

import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import br.com.futura.genericmodel.R;

import melbeTec.model.pedido.FaturaPrazo;

/**
 * The searches of the lookup fields: each lists the local records that pass the filter and
 * answers the chosen id to the screen, for the view that asked.
 */
public class ConsultaView
{
   public static void ConsultaEmpresaPonto(View pView, Activity pActivity, DinamicaConsultaView.DinamicaConsultaResult pResult, String pTitulo, String pFiltro)
   {
      // Lists a company by its trade name, or by its legal name when that is null, while ordering
      // by the trade name.
      consultar(pView, pActivity, pResult, pTitulo, "select _id, coalesce(fantasia, razao_social) from cadastro_empresa_ponto", pFiltro, "fantasia");
   }

   public static void ConsultaEnderecoPonto(View pView, Activity pActivity, DinamicaConsultaView.DinamicaConsultaResult pResult, String pTitulo, String pFiltro)
   {
      consultar(pView, pActivity, pResult, pTitulo, "select _id, coalesce(descricao, logradouro) from cadastro_endereco_ponto", pFiltro, "descricao");
   }

   public static void ConsultaEmail(View pView, Activity pActivity, DinamicaConsultaView.DinamicaConsultaResult pResult, String pTitulo, String pFiltro)
   {
      consultar(pView, pActivity, pResult, pTitulo, "select _id, email from email", pFiltro, "email");
   }

   /** The active invoice terms of the given kind of account. */
   public static void FaturaPrazo(View pView, Activity pActivity, DinamicaConsultaView.DinamicaConsultaResult pResult, FaturaPrazo.FaturaPrazoTipoConta pTipoConta)
   {
      // The filter compares stored numbers with enum ordinals, so the values saved in fatura_prazo
      // must follow the declaration order of FaturaPrazoStatus and FaturaPrazoTipoConta.
      consultar(pView, pActivity, pResult, pActivity.getString(R.string.fatura_prazo), "select _id, descricao from fatura_prazo", "status = " + FaturaPrazo.FaturaPrazoStatus.ATIVO.ordinal() + " and tipo_conta = " + pTipoConta.ordinal(), "descricao");
   }

   /**
    * pSQL must carry no where or order by clause of its own, because both are appended to it here.
    */
   private static void consultar(View pView, Activity pActivity, DinamicaConsultaView.DinamicaConsultaResult pResult, String pTitulo, String pSQL, String pFiltro, String pOrdem)
   {
      try
      {
         // Example: pFiltro "status = 1" with pOrdem "email" gives "select _id, email from email
         // where status = 1 order by email"; a null or blank filter drops the where clause
         // entirely.
         String sql = pSQL + (pFiltro == null || pFiltro.trim().isEmpty() ? "" : " where " + pFiltro) + " order by " + pOrdem;
         // 0 stands in for the view id when no view is given.
         DinamicaConsultaView.getInstance().show(pActivity, pTitulo, sql, pView == null ? 0 : pView.getId(), pResult);
      }
      catch (Exception e)
      {
         // Errors are shown as an error message instead of being thrown, so callers need no try
         // block.
         MensagemView.show(pActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
      }
   }
}
