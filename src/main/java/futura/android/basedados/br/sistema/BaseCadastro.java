package futura.android.basedados.br.sistema;

import android.database.Cursor;

import com.embarcadero.javaandroid.TJSONObject;

import futura.android.basedados.br.BaseDados;

/**
 * Base of the ORM entities: loads, saves and deletes the record through BaseDados' ORM, by the
 * class's ORMTable and ORMField annotations.
 */
public abstract class BaseCadastro
{
   public enum BaseCadastroState
   {
      BROWSING, LOADING, SAVING
   }

   private BaseCadastroState mState = BaseCadastroState.BROWSING;

   public BaseCadastroState getState()
   {
      return mState;
   }

   public void setState(BaseCadastroState state)
   {
      mState = state;
   }

   /** Loads the record with this primary key; false when there is none. */
   public boolean LoadDB(Integer id) throws Exception
   {
      return BaseDados.getInstance().ORMPopular(id, this);
   }

   /** Loads the first record of the WHERE clause (without the word where); false when there is none. */
   public boolean LoadDB(String where) throws Exception
   {
      return BaseDados.getInstance().ORMPopular(where, this);
   }

   /** Loads the first record of a full SELECT with its parameters; false when there is none. */
   public boolean LoadDB(String sql, String[] parametros) throws Exception
   {
      return BaseDados.getInstance().ORMPopular(sql, parametros, this);
   }

   /** Loads the record from a JSON object whose names are the columns (ID is _id). */
   public void loadFromJSON(TJSONObject json) throws Exception
   {
      BaseDados.getInstance().ORMPopular(json, this);
   }

   /** Clears every field and applies the defaults of a new record. */
   public void Novo() throws Exception
   {
      BaseDados.getInstance().ORMPopular((Cursor) null, this);
      SetDefault();
   }

   /** Defaults of a new record. */
   public void SetDefault()
   {
   }

   /** Checks the record before it is saved; throws the reason it can't be. */
   public void Validar() throws Exception
   {
   }

   /** Validates and saves; a new record (id 0) gets a negative local id. */
   public void Save() throws Exception
   {
      Validar();
      BaseDados.getInstance().ORMSave(this);
   }

   /** Saves with replication on or off: off writes no change row for the server. */
   public void Save(boolean replicar) throws Exception
   {
      BaseDados bd = BaseDados.getInstance();
      Boolean replicacao = bd.getReplicacao();
      bd.setReplicacao(replicar);
      try
      {
         Save();
      }
      finally
      {
         bd.setReplicacao(replicacao);
      }
   }

   public void Delete() throws Exception
   {
      BaseDados.getInstance().ORMDelete(this);
   }

   /** Called by the setters when a field changes. */
   protected void fieldOnChange(String fieldName, Object value)
   {
   }
}
