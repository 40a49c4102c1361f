package melbeTec.bd.cadastro;

import android.content.Context;

import br.com.futura.genericmodel.R;

import futura.android.basedados.br.exception.FuturaException;

import melbeTec.model.geral.Parametros;

/**
 * Grava e le os parametros do sistema: a linha 1 da tabela parametros, sem log de replicacao.
 */
public class ParametrosDB
{
   private static final ParametrosDB sInstance = new ParametrosDB();

   public static ParametrosDB getInstance()
   {
      return sInstance;
   }

   public void save(Context context, Parametros parametros) throws FuturaException
   {
      try
      {
         parametros.setId(1);
         parametros.Save(false);
      }
      catch (Exception e)
      {
         throw new FuturaException(R.string.erro_parametros, e.getMessage());
      }
   }

   /** Carrega a linha gravada no singleton; sem linha, os campos ficam vazios. */
   public void LoadParametros(Context context) throws FuturaException
   {
      try
      {
         Parametros.getInstace().LoadDB(1);
      }
      catch (Exception e)
      {
         throw new FuturaException(R.string.erro_parametros, e.getMessage());
      }
   }
}
