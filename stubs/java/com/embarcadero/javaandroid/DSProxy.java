// Replacement for Embarcadero's DataSnap client library: the proxy of the maker's server methods,
// called members only. Each method is one DSRESTConnection call; the result object's members fill
// the public fields of its ...Returns class.
package com.embarcadero.javaandroid;

public class DSProxy
{
   public static class TfOtr_ServerMethodsUnit
   {
      protected final DSRESTConnection mConnection;

      public TfOtr_ServerMethodsUnit(DSRESTConnection connection)
      {
         mConnection = connection;
      }

      protected String getClassName()
      {
         return "TfOtr_ServerMethodsUnit";
      }

      protected TJSONObject call(String method, TJSONValue... params) throws DBXException
      {
         return mConnection.execute(getClassName(), method, params);
      }

      static TJSONValue text(String value)
      {
         return value == null ? new TJSONNull() : new TJSONString(value);
      }

      static TJSONValue number(Integer value)
      {
         return value == null ? new TJSONNull() : new TJSONNumber(value);
      }

      /** The fields every answer carries: success and the server's error text. */
      public static class Returns
      {
         public boolean returnValue;
         public String pErros;

         void read(TJSONObject result)
         {
            TJSONPair ok = result.get("returnValue");
            returnValue = ok != null && ok.value.getJsonValueType() == JSONValueType.JSONTrue;
            TJSONPair erros = result.get("pErros");
            pErros = erros == null || erros.value instanceof TJSONNull ? "" : result.getString("pErros");
         }

         static int integer(TJSONObject result, String name)
         {
            TJSONPair pair = result.get(name);
            return pair == null || pair.value instanceof TJSONNull ? 0 : result.getInt(name);
         }

         static TJSONArray array(TJSONObject result, String name)
         {
            TJSONPair pair = result.get(name);
            return pair == null || pair.value instanceof TJSONNull ? null : (TJSONArray) pair.value;
         }
      }

      public static class LoteReturns extends Returns
      {
         public TJSONArray pResultado;
      }

      public static class InsertReturns extends Returns
      {
         public int pID;
      }

      public static class UpdateReturns extends Returns
      {
      }

      public static class DeleteReturns extends Returns
      {
      }

      public static class VerificaCadatroCNPFCPFReturns extends Returns
      {
         public int pID;
      }

      public static class GetRegistrosReturns extends Returns
      {
         public TJSONArray pResult;
      }

      public static class BalancoAtivosReturns extends Returns
      {
         public int pQuantidade;
      }

      public static class ListaToCompraInteligenteReturns extends Returns
      {
      }

      public static class ListaToBalancoReturns extends Returns
      {
      }

      public static class CalculaPedidoReturns extends Returns
      {
      }

      public static class AtualizacaoAutomaticaReturns extends Returns
      {
      }

      public static class GetTokenConfigReturns extends Returns
      {
         public TJSONArray pResult;
      }

      public static class EsqueciMeuTokenReturns extends Returns
      {
         public String pEmail;
         public String pEmailAlternativo;
      }

      public static class CancelarPedidoReturns extends Returns
      {
         public String pAviso;
         public String pNotaXml;
      }

      /** Cancels the order (operacao 0) or its "baixa" (1); answers the notice and the note's cancellation XML. */
      public CancelarPedidoReturns CancelarPedido(int pPedidoID, int pConfigID, int pOperacao, int pUsuarioID, int pTerminalID, int pCaixaID,
            boolean pSomenteGerar, String pJustificativa) throws DBXException
      {
         TJSONObject result = call("CancelarPedido", number(pPedidoID), number(pConfigID), number(pOperacao), number(pUsuarioID),
               number(pTerminalID), number(pCaixaID), pSomenteGerar ? new TJSONTrue() : new TJSONFalse(), text(pJustificativa));
         CancelarPedidoReturns r = new CancelarPedidoReturns();
         r.read(result);
         r.pAviso = result.has("pAviso") && !(result.get("pAviso").value instanceof TJSONNull) ? result.getString("pAviso") : "";
         r.pNotaXml = result.has("pNotaXml") && !(result.get("pNotaXml").value instanceof TJSONNull) ? result.getString("pNotaXml") : null;
         return r;
      }

      /** Mails the release code to the addresses of the company with the CNPJ and answers them. */
      public EsqueciMeuTokenReturns EsqueciMeuToken(String pCNPJ) throws DBXException
      {
         TJSONObject result = call("EsqueciMeuToken", text(pCNPJ));
         EsqueciMeuTokenReturns r = new EsqueciMeuTokenReturns();
         r.read(result);
         r.pEmail = result.has("pEmail") && !(result.get("pEmail").value instanceof TJSONNull) ? result.getString("pEmail") : "";
         r.pEmailAlternativo = result.has("pEmailAlternativo") && !(result.get("pEmailAlternativo").value instanceof TJSONNull) ? result.getString("pEmailAlternativo") : "";
         return r;
      }

      /** Sends a batch of change items; pResultado answers one item per change. */
      public LoteReturns Lote(TJSONArray pLote) throws DBXException
      {
         TJSONObject result = call("Lote", pLote);
         LoteReturns r = new LoteReturns();
         r.read(result);
         r.pResultado = Returns.array(result, "pResultado");
         return r;
      }

      public InsertReturns Insert(String pTabela, TJSONObject pCampos) throws DBXException
      {
         TJSONObject result = call("Insert", text(pTabela), pCampos);
         InsertReturns r = new InsertReturns();
         r.read(result);
         r.pID = Returns.integer(result, "pID");
         return r;
      }

      public UpdateReturns Update(String pTabela, String pChave, String pValor, TJSONObject pCampos) throws DBXException
      {
         UpdateReturns r = new UpdateReturns();
         r.read(call("Update", text(pTabela), text(pChave), text(pValor), pCampos));
         return r;
      }

      public DeleteReturns Delete(String pTabela, String pChave, String pValor) throws DBXException
      {
         DeleteReturns r = new DeleteReturns();
         r.read(call("Delete", text(pTabela), text(pChave), text(pValor)));
         return r;
      }

      public VerificaCadatroCNPFCPFReturns VerificaCadatroCNPFCPF(String pCnpjCpf) throws DBXException
      {
         TJSONObject result = call("VerificaCadatroCNPFCPF", text(pCnpjCpf));
         VerificaCadatroCNPFCPFReturns r = new VerificaCadatroCNPFCPFReturns();
         r.read(result);
         r.pID = Returns.integer(result, "pID");
         return r;
      }

      /** Runs a SELECT on the server; pResult answers one object per row. */
      public GetRegistrosReturns GetRegistros(String pSQL) throws DBXException
      {
         TJSONObject result = call("GetRegistros", text(pSQL));
         GetRegistrosReturns r = new GetRegistrosReturns();
         r.read(result);
         r.pResult = Returns.array(result, "pResult");
         return r;
      }

      public BalancoAtivosReturns BalancoAtivos(Integer pEmpresa) throws DBXException
      {
         TJSONObject result = call("BalancoAtivos", number(pEmpresa));
         BalancoAtivosReturns r = new BalancoAtivosReturns();
         r.read(result);
         r.pQuantidade = Returns.integer(result, "pQuantidade");
         return r;
      }

      public ListaToCompraInteligenteReturns ListaToCompraInteligente(Integer pLista, Integer pItem) throws DBXException
      {
         ListaToCompraInteligenteReturns r = new ListaToCompraInteligenteReturns();
         r.read(call("ListaToCompraInteligente", number(pLista), number(pItem)));
         return r;
      }

      public ListaToBalancoReturns ListaToBalanco(Integer pLista) throws DBXException
      {
         ListaToBalancoReturns r = new ListaToBalancoReturns();
         r.read(call("ListaToBalanco", number(pLista)));
         return r;
      }

      public CalculaPedidoReturns CalculaPedido(Integer pPedido) throws DBXException
      {
         CalculaPedidoReturns r = new CalculaPedidoReturns();
         r.read(call("CalculaPedido", number(pPedido)));
         return r;
      }

      public AtualizacaoAutomaticaReturns AtualizacaoAutomatica(int pSistemaID, boolean pDesenvolvimento) throws DBXException
      {
         AtualizacaoAutomaticaReturns r = new AtualizacaoAutomaticaReturns();
         r.read(call("AtualizacaoAutomatica", number(pSistemaID), pDesenvolvimento ? new TJSONTrue() : new TJSONFalse()));
         return r;
      }

      public GetTokenConfigReturns GetTokenConfig(String pToken) throws DBXException
      {
         TJSONObject result = call("GetTokenConfig", text(pToken));
         GetTokenConfigReturns r = new GetTokenConfigReturns();
         r.read(result);
         r.pResult = Returns.array(result, "pResult");
         return r;
      }
   }
}
