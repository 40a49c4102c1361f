/*
 * Asks the server to cancel an order or its baixa through CancelarPedido, passing all the setters'
 * values in one call. On success the server's notice and note XML are kept for getAviso and
 * getNotaXml. On a refusal the server's error text is thrown, so the base reports it as the error
 * and both answers keep their earlier values.
 */
package melbeTec.replicador.controle;

import br.com.futura.genericmodel.R;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy;

import futura.android.util.br.FuncoesUteis;

import melbeTec.geral.PedidoCancelamento;
import melbeTec.replicador.core.ControleReplicacao;

/**
 * Cancels an order, or its "baixa", on the server (which also cancels its fiscal note); answers
 * the server's notice and, when the device prints it, the cancellation's XML.
 */
public class ControleReplicacaoCancelarPedido extends ControleReplicacao
{
   private int mPedidoID;
   private int mConfigID;
   /**
    * Sent as its ordinal, so the enum's order must match what the server expects by number.
    */
   private PedidoCancelamento.Operacao mOperacao;
   private int mUsuarioID;
   private int mTerminalID;
   private int mCaixaID;
   private boolean mSomenteGerar;
   private String mJustificativa;
   private String mAviso;
   private String mNotaXml;

   public ControleReplicacaoCancelarPedido()
   {
      setMensagem(FuncoesUteis.getString(R.string.enviando_registros));
   }

   public void setPedidoID(int pPedidoID)
   {
      mPedidoID = pPedidoID;
   }

   public void setConfigID(int pConfigID)
   {
      mConfigID = pConfigID;
   }

   public void setOperacao(PedidoCancelamento.Operacao pOperacao)
   {
      mOperacao = pOperacao;
   }

   public void setUsuarioID(int pUsuarioID)
   {
      mUsuarioID = pUsuarioID;
   }

   public void setTerminalID(int pTerminalID)
   {
      mTerminalID = pTerminalID;
   }

   public void setCaixaID(int pCaixaID)
   {
      mCaixaID = pCaixaID;
   }

   /** True: the server only makes the cancellation's XML, which this device prints. */
   public void setSomenteGerar(boolean pSomenteGerar)
   {
      mSomenteGerar = pSomenteGerar;
   }

   public void setJustificativa(String pJustificativa)
   {
      mJustificativa = pJustificativa;
   }

   public String getAviso()
   {
      return mAviso;
   }

   public String getNotaXml()
   {
      return mNotaXml;
   }

   @Override
   protected void executar(DSProxy.TfOtr_ServerMethodsUnit pMetodos) throws Exception
   {
      // mOperacao must be set before executing, since ordinal() on null throws and ends the call
      // as an error.
      DSProxy.TfOtr_ServerMethodsUnit.CancelarPedidoReturns retorno = pMetodos.CancelarPedido(mPedidoID, mConfigID, mOperacao.ordinal(),
            mUsuarioID, mTerminalID, mCaixaID, mSomenteGerar, mJustificativa);
      // A false returnValue means the server refused; its pErros text becomes the reported
      // message.
      if (!retorno.returnValue)
         throw new DBXException(retorno.pErros);
      // These fields are read only after success, because a refusal above leaves both as they
      // were.
      mAviso = retorno.pAviso;
      mNotaXml = retorno.pNotaXml;
   }
}
