package melbeTec.controleacesso;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

import melbeTec.model.geral.Usuario;

/**
 * O usuario que esta usando o sistema e os modulos que ele pode acessar.
 */
public class ControleAcesso
{
   private static final ControleAcesso sInstance = new ControleAcesso();

   private Usuario user_current;

   public static ControleAcesso getInstance()
   {
      return sInstance;
   }

   public Usuario getUser_current()
   {
      return user_current;
   }

   public void setUser_current(Usuario usuario)
   {
      user_current = usuario;
   }

   /** True quando o usuario atual tem o modulo em sys_usuario_modulo; sem usuario, false. */
   public boolean permicao(ModuloAcesso modulo)
   {
      if (user_current == null)
         return false;
      Cursor cursor;
      try
      {
         cursor = BaseDados.getInstance().select("select 1 from sys_usuario_modulo where fk_sys_usuario = ? and modulo = ?",
               new String[]{String.valueOf(user_current.getId()), modulo.getModulo()});
      }
      catch (Exception e)
      {
         throw new RuntimeException(e.getMessage(), e);
      }
      if (cursor == null)
         return false;
      try
      {
         return cursor.moveToFirst();
      }
      finally
      {
         cursor.close();
      }
   }
}
