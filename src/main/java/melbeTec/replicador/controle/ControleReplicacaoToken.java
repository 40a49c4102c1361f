package melbeTec.replicador.controle;

import com.embarcadero.javaandroid.DSProxy;

import melbeTec.replicador.core.ControleReplicacao;

/**
 * Asks the server the settings of a token (GetTokenConfig); the answer is kept as it came, for
 * the caller to judge.
 */
public class ControleReplicacaoToken extends ControleReplicacao
{
   private String mToken;
   private DSProxy.TfOtr_ServerMethodsUnit.GetTokenConfigReturns mRegistros;

   public ControleReplicacaoToken()
   {
      setMensagem("Validando o token…");
   }

   public String getToken()
   {
      return mToken;
   }

   public void setToken(String pToken)
   {
      mToken = pToken;
   }

   public DSProxy.TfOtr_ServerMethodsUnit.GetTokenConfigReturns getRegistros()
   {
      return mRegistros;
   }

   @Override
   protected void executar(DSProxy.TfOtr_ServerMethodsUnit pMetodos) throws Exception
   {
      mRegistros = pMetodos.GetTokenConfig(mToken);
   }
}
