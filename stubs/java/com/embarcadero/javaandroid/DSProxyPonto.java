// Replacement for Embarcadero's DataSnap client library: the proxy of the time-clock server
// methods, on top of the common ones (ReplicadorSincrono casts the common proxy to it).
package com.embarcadero.javaandroid;

public class DSProxyPonto
{
   public static class TfOtr_ServerMethodsPonto extends DSProxy.TfOtr_ServerMethodsUnit
   {
      public TfOtr_ServerMethodsPonto(DSRESTConnection connection)
      {
         super(connection);
      }

      @Override
      protected String getClassName()
      {
         return "TfOtr_ServerMethodsPonto";
      }

      public static class GetTokenPontoConfigReturns extends Returns
      {
         public TJSONArray pResult;
      }

      public static class AlterarSenhaMobileBatidaReturns extends Returns
      {
      }

      public static class AlterarCodigoCartaoReturns extends Returns
      {
      }

      public static class EnviarMeusComprovantesReturns extends Returns
      {
      }

      public static class EnviarAFDReturns extends Returns
      {
      }

      public String EchoString(String pValue) throws DBXException
      {
         return call("EchoString", text(pValue)).getString("returnValue");
      }

      public GetTokenPontoConfigReturns GetTokenPontoConfig(String pToken) throws DBXException
      {
         TJSONObject result = call("GetTokenPontoConfig", text(pToken));
         GetTokenPontoConfigReturns r = new GetTokenPontoConfigReturns();
         r.read(result);
         r.pResult = Returns.array(result, "pResult");
         return r;
      }

      /** Sets the punch code (pNovaSenha) of the employee pFuncionario. */
      public AlterarSenhaMobileBatidaReturns AlterarSenhaMobileBatida(String pFuncionario, String pNovaSenha) throws DBXException
      {
         AlterarSenhaMobileBatidaReturns r = new AlterarSenhaMobileBatidaReturns();
         r.read(call("AlterarSenhaMobileBatida", text(pFuncionario), text(pNovaSenha)));
         return r;
      }

      /** Sets the card code (pNovoCodigo) of the employee pFuncionario. */
      public AlterarCodigoCartaoReturns AlterarCodigoCartao(String pFuncionario, String pNovoCodigo) throws DBXException
      {
         AlterarCodigoCartaoReturns r = new AlterarCodigoCartaoReturns();
         r.read(call("AlterarCodigoCartao", text(pFuncionario), text(pNovoCodigo)));
         return r;
      }

      public EnviarMeusComprovantesReturns EnviarMeusComprovantes(TJSONObject pDados) throws DBXException
      {
         EnviarMeusComprovantesReturns r = new EnviarMeusComprovantesReturns();
         r.read(call("EnviarMeusComprovantes", pDados));
         return r;
      }

      public EnviarAFDReturns EnviarAFD(TJSONObject pDados) throws DBXException
      {
         EnviarAFDReturns r = new EnviarAFDReturns();
         r.read(call("EnviarAFD", pDados));
         return r;
      }
   }
}
