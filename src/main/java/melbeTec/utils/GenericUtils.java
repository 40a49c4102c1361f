package melbeTec.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.Formatadores;

import melbeTec.model.geral.Parametros;

/**
 * Helpers of the sales library's screens.
 */
public class GenericUtils
{
   /** Keeps the screen in its current orientation (a running task survives no rotation). */
   public static void lockOrientationChange(Activity pActivity)
   {
      pActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
   }

   public static void unlockOrientationChange(Activity pActivity)
   {
      pActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
   }

   /** True quando o cadastro esta marcado como negativado (cadastro.negativado = 'S'). */
   public static boolean clienteNegativado(Integer cadastroId) throws Exception
   {
      if (cadastroId == null)
         return false;
      return "S".equals(BaseDados.getInstance().getLoockup(cadastroId.toString(), "cadastro", "_id", "negativado", null));
   }

   /** Valor com as casas decimais dos parametros. */
   public static String formatarValor(Float valor)
   {
      return Formatadores.getInstance().formataMoeda(valor, Parametros.getInstace().getCasasDecimaisMask());
   }

   /** Quantidade com as casas decimais de quantidade dos parametros. */
   public static String formatarQuantidade(Float quantidade)
   {
      return Formatadores.getInstance().formataMoeda(quantidade, Parametros.getInstace().getCasasDecimaisQuantidadeMask());
   }
}
