package futura.android.basedados.br.createdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cria e atualiza a base SQLite: uma base nova recebe os scripts de criacao; uma base de versao
 * anterior recebe, em ordem, os scripts de cada versao seguinte ate a atual.
 */
public class BaseDadosCriador extends SQLiteOpenHelper
{
   private static final HashMap<String, BaseDadosCriador> sInstances = new HashMap<>();

   private final String[] mCriacaoTabelas;
   private final String[] mDeleteTabelas;
   private final HashMap<Integer, ArrayList<String>> mScriptsUpdate;

   private BaseDadosCriador(Context context, String nome, int versao, String[] criacaoTabelas, String[] deleteTabelas,
         HashMap<Integer, ArrayList<String>> scriptsUpdate)
   {
      super(context, nome, null, versao);
      mCriacaoTabelas = criacaoTabelas;
      mDeleteTabelas = deleteTabelas;
      mScriptsUpdate = scriptsUpdate;
   }

   public static synchronized BaseDadosCriador getInstance(Context context, String nome, int versao, String[] criacaoTabelas,
         String[] deleteTabelas, HashMap<Integer, ArrayList<String>> scriptsUpdate)
   {
      BaseDadosCriador result = sInstances.get(nome);
      if (result == null)
      {
         result = new BaseDadosCriador(context.getApplicationContext(), nome, versao, criacaoTabelas, deleteTabelas, scriptsUpdate);
         sInstances.put(nome, result);
      }
      return result;
   }

   /**
    * Apaga a base da aplicacao (uma importacao interrompida a deixa pela metade); o proximo
    * BaseDados.getInstance a cria de novo.
    */
   public static synchronized void resetBaseDados(Context context)
   {
      String nome = MobileApp.getInstance().getBaseDadosConstante().getBdNome();
      try
      {
         BaseDados.getInstance(nome).beforeDeleteDb(nome);
      }
      catch (Exception semInstancia)
      {
         // a base nao foi aberta nesta thread: nao ha conexao a fechar
      }
      BaseDados.removeInstances(nome);
      BaseDadosCriador criador = sInstances.remove(nome);
      if (criador != null)
         criador.close();
      context.deleteDatabase(nome);
   }

   @Override
   public void onConfigure(SQLiteDatabase db)
   {
      db.setForeignKeyConstraintsEnabled(true);
   }

   @Override
   public void onCreate(SQLiteDatabase db)
   {
      // tabelas da lista de exclusao que tenham ficado de outra instalacao
      for (String tabela : mDeleteTabelas)
         db.execSQL("drop table if exists " + tabela);

      for (String script : mCriacaoTabelas)
         db.execSQL(script);
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
   {
      for (int versao = oldVersion + 1; versao <= newVersion; versao++)
      {
         ArrayList<String> scripts = mScriptsUpdate.get(versao);
         if (scripts == null)
            continue;

         Log.i("BaseDadosCriador", "Atualizando a base para a versao " + versao);
         for (String script : scripts)
            db.execSQL(script);
      }
   }
}
