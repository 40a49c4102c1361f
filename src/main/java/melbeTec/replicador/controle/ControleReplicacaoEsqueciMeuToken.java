/*
 * Sends a CNPJ to the server's EsqueciMeuToken and, on success, keeps the two addresses it answers
 * for getEmail and getEmailAlternativo.
 */
package melbeTec.replicador.controle;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;

import melbeTec.replicador.core.ControleReplicacao;

/**
 * "Esqueci meu token": the server mails the release code to the addresses of the company with
 * that CNPJ and answers them.
 */
public class ControleReplicacaoEsqueciMeuToken extends ControleReplicacao
{
   private String mCNPJ;
   private String mEmail;
   private String mEmailAlternativo;

   public ControleReplicacaoEsqueciMeuToken()
   {
      setMensagem("Enviando o código de liberação…");
   }

   /**
    * Must be set before executing; it is sent exactly as given.
    */
   public void setCNPJ(String cnpj)
   {
      mCNPJ = cnpj;
   }

   public String getEmail()
   {
      return mEmail;
   }

   public String getEmailAlternativo()
   {
      return mEmailAlternativo;
   }

   @Override
   protected void executar(DSProxy.TfOtr_ServerMethodsUnit pMetodos) throws Exception
   {
      DSProxy.TfOtr_ServerMethodsUnit.EsqueciMeuTokenReturns retorno = pMetodos.EsqueciMeuToken(mCNPJ);
      // A refusal throws the server's error text, which the base reports; both addresses keep
      // their earlier values.
      if (!retorno.returnValue)
         throw new DBXException(retorno.pErros);
      mEmail = retorno.pEmail;
      mEmailAlternativo = retorno.pEmailAlternativo;
   }
}
