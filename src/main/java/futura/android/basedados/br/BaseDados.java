/*
 * Wraps one SQLite database per thread and base name behind a counted transaction layer, a
 * last-error record and a small reflection-based ORM. Static maps hold one instance per
 * "threadId-baseName" key and the constants registered for each base name. mBase remembers the
 * base created or selected last, and getInstance() without arguments falls back on it. Insert,
 * update, delete and the select helpers each open a transaction level and close it with a commit
 * or a rollback, so they nest inside StartTransaction/CommitTransaction pairs opened by callers.
 * Failed writes return getCodigoErro, and setUltimoErro records and classifies the SQLite message.
 * The ORM methods walk a class and its ORMTable-annotated superclasses for ORMField fields, cache
 * the getters or setters per class name, and either turn an object into ContentValues for insert
 * or update or fill it from a cursor.
 */
package futura.android.basedados.br;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.embarcadero.javaandroid.TJSONNull;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONPair;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.createdb.BaseDadosConstantes;
import futura.android.basedados.br.createdb.BaseDadosCriador;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.FuncoesUteis;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

/**
 * Classe responsavel pela integração com a base de dados.
 */
public class BaseDados {

    // DADOSERROS
    // /////////////////////////////////////////////////////
    public class BaseDadosUltimoErro
    {
        /**
         * Filled by setUltimoErro with the raw exception text. The same record is overwritten by
         * each later error of this instance, so it shows the most recent failure.
         */
        public String Menssage="";
        public BaseDadosOperacaoTipo Operacao=BaseDadosOperacaoTipo.INSERT;
        /**
         * Reset to GERAL on every error and narrowed to PRIMARYKEY_JAEXITE or FOREIGNKEY_NAOEXITE
         * only when setUltimoErro can show which constraint failed.
         */
        public BaseDadosErroTipo Tipo=BaseDadosErroTipo.GERAL;
        /**
         * Set only together with FOREIGNKEY_NAOEXITE, to the foreign-key entry whose value was not
         * found in its referenced table; null otherwise.
         */
        public BaseDadosForeignKeyList ForeignKeyErro=null;
    }

    public enum BaseDadosOperacaoTipo {
        INSERT,
        UPDATE,
        DELETE,
        SELECT,
        CREATE,
        EXECUTE
    }

    
    public enum BaseDadosErroTipo {
    	GERAL,
    	PRIMARYKEY_JAEXITE,
        FOREIGNKEY_NAOEXITE
   }    
    
    public class BaseDadosForeignKeyList {
    	public String TableName;
    	public String ForeignTable;
    	public String FieldKey;
    	public String ForeignKey;
    }
    
	// CONTROLE DE INSTANCIA
	// /////////////////////////////////////////////////////
	protected static HashMap<String,BaseDados> Instance =new HashMap<String,BaseDados>();

	/**
	 * Instance maps getNameBasebyThread keys to live objects, while this map holds constants per
	 * base name and is shared by every thread. A later getInstance(context, constants) that
	 * creates a new instance overwrites the entry, and existing instances take that entry on their
	 * next lookup.
	 */
	protected static HashMap<String,BaseDadosConstantes> InstanceVConstante =new HashMap<String,BaseDadosConstantes>();

	/**
	 * The constants of this instance's base, so getCodigoErro and getDbConstante answer for it
	 * whatever base another thread selects.
	 */
	protected BaseDadosConstantes dbConstante;

	/**
	 * Log tag for connection, write and ORM error messages; a few debug and warning logs use their
	 * own tags.
	 */
	protected static final String CATEGORIA = "BASE DADOS";


	/**
	 * A single reused record that getUltimoErro exposes by reference. Copy its fields if another
	 * call on this instance may fail before they are read.
	 */
	protected BaseDadosUltimoErro ultimoErro=new BaseDadosUltimoErro();
    public BaseDadosUltimoErro getUltimoErro()
    {
    	return this.ultimoErro;
    }    

    /**
     * The constants attached to this instance, which the getInstance overloads may swap for the
     * ones registered under the base name.
     */
    public BaseDadosConstantes getDbConstante()
    {
        return this.dbConstante;
    }    
    
    /**
     * Sentinel that insert, update, delete, the bulk-load helpers and execution failures return.
     * Callers compare results with it, as delete and ORMSave do, and getRadomNegativeID never
     * generates it as an id.
     */
    public int getCodigoErro()
    {
        return this.dbConstante.getErroComando();
    }
    
    
    
	// CONTROLE DE BASE DE DADOS
	// /////////////////////////////////////////////////////
	protected BaseDadosCriador dbCreator = null;

	/**
	 * Writable connection from BaseDadosCriador. It stays null if the constructor failed, and only
	 * beforeDeleteDb checks for that.
	 */
	protected SQLiteDatabase db = null;

	/**
	 * Base name most recently created or selected through getInstance, from any thread.
	 * getNameBasebyThread(null) and getInstance() use it as the default.
	 */
	private static String mBase;

	/**
	 * Builds the registry key from the calling thread id and the base name, so each thread gets
	 * its own BaseDados, connection and transaction counter. For thread 12 and name "vendas" the
	 * key is "12-vendas"; a null name uses mBase instead.
	 */
	public static String getNameBasebyThread(String name)
	{
		   //Se Nulo utiliza o Nome da base do Storage
			if (name==null)
				return  Thread.currentThread().getId() + "-" + mBase;
			else
				return Thread.currentThread().getId() + "-" + name;

	}

	/**
	 * Retorna a instancia da base de dados.
	 */
	public synchronized static BaseDados getInstance(Context context,BaseDadosConstantes Constantes)
	{
		// Creates and registers an instance for this thread and base on first use, and registers
		// the constants under the base name at the same time. Either way the base becomes the
		// default for getInstance(). Constantes must not be null because its name is read first.
		BaseDados Result=null;

		String dbDesc=getNameBasebyThread(Constantes.getBdNome());
		
		if (Instance.containsKey(dbDesc))
		{
			mBase=Constantes.getBdNome();
			
			// Constants are kept per base name, not per thread. When an instance already exists,
			// the constants registered last for that name become its own, not the ones passed in.
			Result=Instance.get(dbDesc);
			Result.dbConstante=InstanceVConstante.get(Constantes.getBdNome());
		}
		else
		{	
			// A new connection is opened here. The constants passed in replace any constants
			// another thread registered under the same name.
			Result=new BaseDados(context,Constantes);
			InstanceVConstante.put(Constantes.getBdNome(),Constantes);
			Instance.put(dbDesc,Result);
			mBase=Constantes.getBdNome();	
			
		}
		return Result;
	}

	
	/**
	 * Retorna a instancia da base de dados.
	 * @throws Exception 
	 */
	public synchronized static BaseDados getInstance() throws Exception
	{
		// Serves the current thread's instance of the default base mBase. It throws only when no
		// base was ever registered by any thread. If another thread registered it, this thread
		// gets its own instance, built with the application context and the constants stored for
		// mBase.
		BaseDados Result=null;
		
		String dbDesc=getNameBasebyThread(null);
		
		
		if(Instance.isEmpty())
			throw new Exception("É necessario instanciar a Base de Dados Antes de Usar esta função!");
		else
		{
			BaseDadosConstantes dbConstante=InstanceVConstante.get(mBase);
			
			Result=Instance.get(dbDesc);
			
			if(Result==null)
				Result=getInstance(MobileApp.getInstance().getAppContext(),dbConstante);
		}
		
		return Result;		
	} 
	
	/**
	 * Retorna a instancia da base de dados.
	 * @throws Exception 
	 */
	public synchronized static BaseDados getInstance(String name) throws Exception
	{
		// Unlike getInstance(), this never creates a missing instance. The base must already be
		// registered for the calling thread, otherwise it throws.
		String dbDesc=getNameBasebyThread(name);
		
		if(!Instance.containsKey(dbDesc))
			throw new Exception("É necessario instanciar a Base de Dados Antes de Usar esta função!");
		else
		{	
			// Selecting a base by name also makes it the default for getInstance() and gives the
			// instance the constants registered for the name.
			mBase=name;
			
			Instance.get(dbDesc).dbConstante=InstanceVConstante.get(name);
			
			return Instance.get(dbDesc);
		}
	}		
	
	/**
	 * Cria uma nova instancia, sem guarda-la.
	 */
	public synchronized static BaseDados getNewInstance(Context context,BaseDadosConstantes Constantes)
	{
		// The instance is not registered; it keeps the constants it is given.
		BaseDados Result=new BaseDados(context,Constantes);
		
		// Not placed in the registry, so getInstance never returns it and removeInstances never
		// drops it; closing its connection falls to the caller.
		return Result;
	}

	/**
	 * Contrutor Privado de Instancia.
	 */
	private BaseDados(Context context,BaseDadosConstantes Constantes) {
		// A failure while creating or opening the database is logged and stored as a CREATE error
		// instead of being thrown. The caller may therefore get an instance whose db is null, so
		// check getUltimoErro after creation.
		try {
			
			dbConstante=Constantes;
			
			// BaseDadosCriador receives the name, version and the creation, drop and update
			// scripts from the constants. getWritableDatabase opens the connection used by every
			// query of this instance.
			dbCreator = BaseDadosCriador.getInstance(context,dbConstante.getBdNome(), dbConstante.getBdVersao(), dbConstante.getCriacaoTabelas(), dbConstante.getDeleteTabelas(),dbConstante.getScriptsUpdate());
			db = dbCreator.getWritableDatabase();
		} 
		catch (Exception e) 
		{
			this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.CREATE,null,null);
			Log.e(BaseDados.CATEGORIA,"Erro ao conectar/instalar base de dados : " + e.getMessage());
		}
	}

	// CONTROLE DE REPLICACAO
	// /////////////////////////////////////////////////////
	protected Boolean Replicacao = true;

	protected final int LogEnabled = 1;

	protected final int LogDisabled = 0;

	public Boolean getReplicacao() 
	{
		return Replicacao;
	}
	
	/**
	 * Decides what insert, update and delete write into the "log" column of logged tables: true,
	 * the default, writes 1 and false writes 0. The setting lasts until changed and belongs to
	 * this instance only.
	 */
	public void setReplicacao(Boolean executar)
	{
		this.Replicacao=executar;
	}
	
	
	// CONTROLE DE TRANSACOES
	// /////////////////////////////////////////////////////
	protected int Transaction = 0;
	
	
	

	// CONTROLE DE ORM
	// /////////////////////////////////////////////////////
	public class ORMCache {
		/**
		 * Reflection data for one ORM field: the Java field name, the getter or setter found for
		 * it and its ORMField annotation. With it each class is scanned only once.
		 */
		public String FieldName;
		public Method Method;
		public ORMField FieldORM;		
	}
	
	/**
	 * Per-instance caches keyed by class name. ORMCachePopular holds the setters used by
	 * ORMPopular(Cursor), and ORMCacheSave holds the getters shared by ORMSave and
	 * ORMClassToString. Entries are built on first use and never cleared, and since instances are
	 * per thread, each thread builds its own.
	 */
	protected HashMap<String,HashMap<String,ORMCache>> ORMCachePopular=new HashMap<String,HashMap<String,ORMCache>>();
	protected HashMap<String,HashMap<String,ORMCache>> ORMCacheSave=new HashMap<String,HashMap<String,ORMCache>>();
	
	// CONTROLE DE RETORNO
	// /////////////////////////////////////////////////////


    protected void setUltimoErro(String Menssage,BaseDadosOperacaoTipo Operacao,String Tabela,ContentValues dbValue) 
    {
            // The record is reset to a plain GERAL error before classifying, so a type or
            // foreign-key entry from an earlier failure never survives.
            ultimoErro.Menssage=Menssage;
        	ultimoErro.Operacao=Operacao;
            ultimoErro.Tipo=BaseDadosErroTipo.GERAL;
            ultimoErro.ForeignKeyErro=null;

            
        	// Only constraint messages are analysed, and only when the table and values are known,
        	// because the check queries the data the failed statement tried to write. Example: an
        	// INSERT with _id 5 into a table that already has _id 5 finds the row and is
        	// classified as PRIMARYKEY_JAEXITE.
        	if (Menssage.toLowerCase().contains("primary key must be unique")
        		|| Menssage.toLowerCase().contains("constraint failed"))
        	{
        		
                {
                	if ((Tabela!=null)&&(dbValue!=null))
                	{
                     
                    	 
                    	 //Valida Primario
                    	 if (dbValue.containsKey("_id"))
                    	 {
                    		 //Utiliza o lookup para achar a primariaKey
                    		 String retorno=null;
                    		 
                    		 try
                    		 {
                    			 // A lookup that throws is only logged and leaves retorno null, so
                    			 // it counts as "key not present".
                    			 retorno=getLoockup(dbValue.getAsString("_id"),Tabela,"_id","_id",null);
                    		 }
                    		 catch(Exception ex)
                    		 {
                    			 Log.e("[BaseDados]","[setUltimoErro]",ex);
                    		 }
                    		 
                    		 // The duplicate-key verdict applies to INSERT only; an UPDATE with an
                    		 // existing _id falls through to the foreign-key scan.
                    		 if (Operacao==BaseDadosOperacaoTipo.INSERT)
                    		     if (retorno!=null)
                    		     {
                     		    	ultimoErro.Tipo=BaseDadosErroTipo.PRIMARYKEY_JAEXITE;
                     		    	return;
                    		     }
                    	 }
                    	 
                      	 //Valida Foreignkey
                      	 Iterator<BaseDadosForeignKeyList> iForeignKeyList =ForeignKey(Tabela).iterator();
                     	 
                     	 // Each foreign key of the table that has a non-null value in dbValues is
                     	 // looked up in the referenced table. The first value not found there is
                     	 // reported together with its entry, and the scan stops. Example:
                     	 // pedido.cliente = 9 with no cliente row whose referenced column is 9
                     	 // gives FOREIGNKEY_NAOEXITE for that key.
                     	 BaseDadosForeignKeyList hForeignKeyList=null;
                     	 String retorno;
                     	 
                     	 while (iForeignKeyList.hasNext())
                     	 {
                     		hForeignKeyList =iForeignKeyList.next();                    		 
                    		 
                    		 if ((dbValue.containsKey(hForeignKeyList.FieldKey))&&(dbValue.get(hForeignKeyList.FieldKey)!=null))
                    		 {
                    			 retorno=null;
                    			 
		                		 try 
		                		 {
		                			 retorno=getLoockup(dbValue.getAsString(hForeignKeyList.FieldKey),hForeignKeyList.ForeignTable,hForeignKeyList.ForeignKey,hForeignKeyList.ForeignKey,null);
		                		 } 
		                		 catch(Exception ex)
		                		 {
		                			 Log.e("[BaseDados]","[setUltimoErro]",ex);
		                		 }
		
		                		 // A lookup that threw also lands here, so a referenced table that
		                		 // cannot be read is reported as a missing key.
		                		 if(retorno==null)
		                		 {
		                			ultimoErro.Tipo=BaseDadosErroTipo.FOREIGNKEY_NAOEXITE;
		                			ultimoErro.ForeignKeyErro=hForeignKeyList;
		                			break;
		                		 }
                    		 }
                    	}
    	       	     }
                     
                }
                
        	}
    }

    /**
     * Prepares a bulk load: foreign-key enforcement off, write-ahead logging on and CHECK
     * constraints ignored. Android rejects the first two calls while a transaction is open, so
     * call this outside any StartTransaction level and pair it with fimCargaInicial.
     */
    public void inicioCargaInicial()
    {
    	db.setForeignKeyConstraintsEnabled(false);
    	db.enableWriteAheadLogging();

    	db.execSQL("PRAGMA ignore_check_constraints = true;");

    }
    
    /**
     * Restores the settings changed by inicioCargaInicial. The same rule applies: no transaction
     * may be open.
     */
    public void fimCargaInicial()
    {
    	db.setForeignKeyConstraintsEnabled(true);
     	db.disableWriteAheadLogging();

    	db.execSQL("PRAGMA ignore_check_constraints = false;");
    }
    
   
    /**
     * Bulk-load insert with no transaction level and no last-error record. On logged tables "log"
     * is forced to 0 whatever Replicacao says. Returns the row id, or getCodigoErro on any
     * SQLException.
     */
    public long insertCargaInicial(String table, ContentValues dbValues) {
    	try {

            if (dbConstante.isTabelasLog(table))
            {
           
                // Inseri o valor de replicacao
                dbValues.put("log", 0);
            }            
            
            return db.insertOrThrow(table, null, dbValues);

        } catch (SQLException e) {
            return dbConstante.getErroComando();
        }

    }
    /**
     * Same as insertCargaInicial, but a row that conflicts on a primary key or unique column is
     * replaced instead of failing.
     */
    public long insertReplaceCargaInicial(String table, ContentValues dbValues) {
    	try {

            if (dbConstante.isTabelasLog(table))
            {
            
                // Inseri o valor de replicacao
                dbValues.put("log", 0);
            }            
            
            return db.insertWithOnConflict(table, null, dbValues, SQLiteDatabase.CONFLICT_REPLACE);
	    } catch (SQLException e) {
	        return dbConstante.getErroComando();
	    }

}
    
    /**
     * Removes every row of the table, since the where clause is null, and returns the number
     * removed or getCodigoErro. It touches no log column and opens no transaction level.
     */
    public long deleteCargaInicial(String table) 
    {
    	
		try
		{


			return db.delete(table, null, null);
			    
		} catch (SQLException e) {
			return dbConstante.getErroComando();
		}

	}
    
    
    /** Inseri um registro
     * @return Retorna o id do registro ou BaseDados.getCodigoErro se der erro 
     */
    public long insert(String table, ContentValues dbValues) {
        // Runs inside its own transaction level: the finally block commits on success or rolls
        // back after a SQLException. Because levels nest, the real commit happens only when the
        // outermost level closes.
        Boolean err = false;

        try {
            this.StartTransaction();
            
            // On tables the constants list as logged, dbValues is changed in place with log=1 when
            // Replicacao is on and 0 otherwise, so the caller's ContentValues keeps the extra key.
            if (dbConstante.isTabelasLog(table))
            {
                // Inseri o valor de replicacao
                if (this.getReplicacao()) {
                    dbValues.put("log", 1);
                } else {
                    dbValues.put("log", 0);
                }
                
            }

            // insertOrThrow returns the new row id. Constraint errors come back as SQLException
            // and are classified by setUltimoErro using the table and values.
            long result = db.insertOrThrow(table, null, dbValues);
            Log.d(BaseDados.CATEGORIA, "[INSERT]:" +dbConstante.getBdNome() + dbValues.toString());
            return result;

        } catch (SQLException e) {
            err = true;
            Log.e(BaseDados.CATEGORIA, "Erro ao inserir registro : " + dbConstante.getBdNome() + " " + e.getMessage()+e.getStackTrace().toString());
            setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.INSERT,table,dbValues);
            
            return dbConstante.getErroComando();
        } finally {
            if (err) {
                this.RollbackTransaction();
            } else {
                this.CommitTransaction();
            }
        }
    }

    /**
     * Same transaction and log handling as insert. Returns the number of rows changed, which is 0
     * when the where clause matches nothing, or getCodigoErro after a SQLException.
     */
    public int update(String table, ContentValues dbValues, String whereClause, String[] whereArgs) {
        Boolean err = false;

        try {
            this.StartTransaction();
            
            if (dbConstante.isTabelasLog(table))
            {
               
                // Inseri o valor de replicacao
                if (this.getReplicacao()) {
                    dbValues.put("log", 1);
                } else {
                    dbValues.put("log", 0);
                }
            }
            		
            int result = db.update(table, dbValues, whereClause, whereArgs);
            Log.d(BaseDados.CATEGORIA, "[UPDATE]:" +dbConstante.getBdNome() + dbValues.toString());
            
            return result;
        } catch (SQLException e) {
            err = true;
            Log.e(BaseDados.CATEGORIA, "Erro ao atualizar registro : " + dbConstante.getBdNome() + " " + e.getMessage());
            setUltimoErro(e.getMessage(),BaseDadosOperacaoTipo.UPDATE,table,dbValues);
            return dbConstante.getErroComando();
        }
        finally
        {

            if (err) {
                this.RollbackTransaction();
            } else {
                this.CommitTransaction();
            }

        }

    }


    /**
     * Returns the number of rows deleted, or getCodigoErro. On logged tables it first marks the
     * matching rows through update inside the same transaction, so the log change and the delete
     * are kept or undone together.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        Boolean err = false;

        try 
        {
            this.StartTransaction();
            
            if (dbConstante.isTabelasLog(table))
            {
                ContentValues dbValues=new ContentValues();
            	
                String whereClauseAux="";                 
                
                // The caller's where clause is wrapped in brackets before "and" so that an OR
                // inside it cannot swallow the log condition. Example: "a = ? or b = ?" with
                // Replicacao on becomes "(a = ? or b = ?) and (log<>1)".
                if ( ((whereClause != null) &&(!whereClause.trim().equalsIgnoreCase(""))) )
                
                	whereClauseAux="("+ whereClause + ") and ";
 
                // Only rows whose log differs from the target value are updated. The same
                // whereArgs still fit, since the added condition has no placeholders.
                if (this.getReplicacao()) 
                {
                    dbValues.put("log", 1);
                    int result = update(table, dbValues,whereClauseAux+"("+"log"+"<>"+String.valueOf(1)+")", whereArgs);
                    // A failed log update is turned into a SQLException so that the catch below
                    // rolls the whole delete back.
                    if (result==this.getCodigoErro()) throw new SQLException("Erro ao executar o update da replicacao :" + getUltimoErro());                    		 
                } 
                else
                {
                    dbValues.put("log", 0);
                    int result = update(table, dbValues,whereClauseAux+"("+"log"+"<>"+String.valueOf(0)+")", whereArgs);
                    if (result==this.getCodigoErro()) throw new SQLException("Erro ao executar o update da replicacao :" + getUltimoErro());                    	
                }            	
              
            }
            
            int result;
            result=db.delete(table, whereClause, whereArgs);
            if ((whereClause!= null) && (whereArgs!= null)) 
            	Log.d(BaseDados.CATEGORIA, "[DELETE]" + dbConstante.getBdNome() + table +" : " +  whereClause + "=" +whereArgs.toString());
            else
            	Log.d(BaseDados.CATEGORIA, "[DELETE]" + dbConstante.getBdNome() + table);

            return result;

        } catch (SQLException e) 
        {
            err = true;
            Log.e(BaseDados.CATEGORIA, "Erro ao deletar registro: " + e.getMessage());
            setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.DELETE,table,null);
            return dbConstante.getErroComando();
        }
        finally
        {

            if (err) {
                this.RollbackTransaction();
            } else {
                this.CommitTransaction();
            }
        }  
   }

    /**
     * Returns a cursor already positioned on its first row, whether or not there is one, or null
     * after a SQLException. The transaction level is closed before the caller reads the cursor,
     * and the caller must close it.
     */
    public Cursor select(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        Boolean err = false;
    	
    	try 
        {
            this.StartTransaction();
            
            Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            // Callers such as getLoockup rely on this: the cursor is non-null for an empty result,
            // and null comes back only on error.
            cursor.moveToFirst();

            return cursor;

        } catch (SQLException e) {
            err = true;
            Log.e(BaseDados.CATEGORIA, "Erro ao selecionar registro: " + e.getMessage());
            setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
            return null;
        }
        finally
        {
            if (err) 
            {
                this.RollbackTransaction();
            } else 
            {
                this.CommitTransaction();
            }        	
        }
    }

    /**
     * Realiza uma consulta e retorna o cursor, ou null se nao houver registros
     */
    public Cursor selectOrThrow(String sql, String[] selectionArgs)throws Exception 
    {
    	
    	// The level is opened before the try, so a failure inside rolls back exactly that level.
    	// SQLExceptions are rethrown instead of recorded, and an empty result comes back as null
    	// with the cursor already closed.
    	this.StartTransaction();
        
    	try
    	{
 
          
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if(!cursor.moveToFirst()){
                cursor.close();
                cursor = null;
            }
            
            this.CommitTransaction();

            return cursor;

        } catch (SQLException e) 
        {
        	this.RollbackTransaction();
        	throw (e);
        }
    	
       
    }        
    
    
    /**
     * Returns a cursor on its first row, or null both when there are no rows and when the query
     * fails; getUltimoErro is updated only in the failure case. Most helpers below treat null as
     * "nothing found".
     */
    public Cursor select(String sql, String[] selectionArgs) 
    {
        Boolean err = false;
        try 
        {
            this.StartTransaction();
            
            Cursor cursor = db.rawQuery(sql, selectionArgs);
            if(cursor.moveToFirst()){
                return cursor;
            }else {
                cursor.close();
                cursor = null;
            }
            return null;

        } catch (SQLException e) 
        {
            err = true;
            Log.e(BaseDados.CATEGORIA, "Erro ao selecionar registro: " + e.getMessage());
            setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
            return null;
        }finally
        {
            if (err) 
            {
                this.RollbackTransaction();
            }
            else
            {
                this.CommitTransaction();
            }
        }

       
    }
    
    public ArrayList<String> fieldNames(String nameTable) {
		    	try
		    	{
		    		ArrayList<String> result=new ArrayList<String>();
		    		
		    		Cursor cursor=null;
		    		cursor = this.select("PRAGMA table_info ("+nameTable+")", null);
		    	   
		    		if (cursor != null) 
		    		{
		    		  do
		    		  {
		    			  result.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
		    		  }while (cursor.moveToNext());
		              cursor.close();
		    		}
		    		return result;
		    			                  
		    	}catch (SQLException e) {
		                Log.e(BaseDados.CATEGORIA, "Erro ao selecionar registro: " + e.getMessage());
		                this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
		                return null;
		                
		            }    
             
    }  

    public ArrayList<String> fieldNamesNotNull(String nameTable) {
      try
      {
          ArrayList<String> result=new ArrayList<String>();
          
          Cursor cursor=null;
          cursor = this.select("PRAGMA table_info ("+nameTable+")", null);
         
          if (cursor != null) 
          {
            do
            {
              if (cursor.getInt(cursor.getColumnIndex("notnull"))==1)
              {
                result.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
              }
            }while (cursor.moveToNext());
                cursor.close();
          }
          return result;
                        
      }catch (SQLException e) {
                  Log.e(BaseDados.CATEGORIA, "Erro ao selecionar registro: " + e.getMessage());
                  this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
                  return null;
                  
              }    
           
}    
    
    public ArrayList<BaseDadosForeignKeyList> ForeignKey(String nameTable) {
      try
      {
    	  ArrayList<BaseDadosForeignKeyList> result=new ArrayList<BaseDadosForeignKeyList>();
          
          Cursor cursor=null;
          cursor = this.select("PRAGMA foreign_key_list("+nameTable+")", null);
          
         
          if (cursor != null) 
          {
            do
            {
            	BaseDadosForeignKeyList newBd=new BaseDadosForeignKeyList();
            	
            	newBd.TableName=nameTable.toLowerCase();
            	newBd.FieldKey=cursor.getString(cursor.getColumnIndex("from")).toLowerCase();
            	newBd.ForeignTable=cursor.getString(cursor.getColumnIndex("table")).toLowerCase();
            	newBd.ForeignKey=cursor.getString(cursor.getColumnIndex("to")).toLowerCase();
            	
                result.add(newBd);
            	
            }while (cursor.moveToNext());
                cursor.close();
          }
          return result;
                        
      }catch (SQLException e) {
                  Log.e(BaseDados.CATEGORIA, "Erro ao selecionar registro: " + e.getMessage());
                  this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
                  return null;
                  
              }    
           
}      

    /**
     * Returns ReturnField from the first row whose KeyName equals Keyfield, or null when no row
     * matches. A non-empty RecordWhere is joined with "and": with RecordWhere "ativo='S'" and
     * KeyName "_id" the selection is "ativo='S' and (  _id= ? )", with Keyfield as its only
     * argument. A null cursor means the query failed, so the method throws with the last error
     * message.
     */
    public String getLoockup(String Keyfield,String Table,String KeyName,String ReturnField,String RecordWhere) throws Exception 
    {
    	try 
        {
    		String result=null;
    		Cursor cursor=null;
    		String[] selectFields=new String[1];
    		selectFields[0]=ReturnField;
    		
    		String whereFields;
    		
    		if ( (RecordWhere!=null) &&(!RecordWhere.equalsIgnoreCase("")) )
    			whereFields=RecordWhere+" and ";
    		else
    			whereFields="";
    		
    		//O valor da chave vai como parametro
    		whereFields=whereFields + "(  " + KeyName + "= ? )";
    		
    		// String.valueOf turns a null Keyfield into the text "null", and that text is what the
    		// key column is compared with.
    		cursor = this.select(Table, selectFields, whereFields, new String[]{String.valueOf(Keyfield)}, null, null,null);
    		
    		if (cursor==null)
    	    	throw new Exception(getUltimoErro().Menssage);
    		
    		if (cursor.moveToFirst()) 
        	{
        	  result =cursor.getString(0);
        	}
        	else 
        	{
        	  result =null;
        	}
        	cursor.close();

            return result;

        } catch (SQLException e) {
            Log.e(BaseDados.CATEGORIA, "Erro ao fazer Loockup: " + e.getMessage());
            this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
            
            return null;
        }

    }    

    /**
     * Multi-column form: returns the values of ReturnFields in the same order, read as strings, or
     * null when no row matches. It throws on query failure like the single-column form.
     */
    public String[] getLoockup(String Keyfield,String Table,String KeyName,String[] ReturnFields, String RecordWhere) throws Exception 
    {
        try 
        {
    		
        		String whereFields;
        		
        		if ( (RecordWhere!=null) &&(!RecordWhere.equalsIgnoreCase("")) )
        			whereFields=RecordWhere+" and ";
        		else
        			whereFields="";
        		
        		//O valor da chave vai como parametro
        		whereFields=whereFields + "(  " + KeyName + "= ? )";        	
        	
        	 Cursor cursor=null;
        	 cursor = this.select(Table, ReturnFields, whereFields, new String[]{String.valueOf(Keyfield)}, null, null,null);
        	
        	 if (cursor==null)
     	    		throw new Exception(getUltimoErro().Menssage);
        	
        	 String[] result=new String[ReturnFields.length];
        	
        	 if (cursor.moveToFirst()) 
        	 {
        		 for(int i=0;i<ReturnFields.length;i++)
        			 result[i] =cursor.getString(i);
        		 
        	 }
        	 else 
        	 {
        		 result =null;
        	 }
        	 cursor.close();

            return result;

        } catch (SQLException e) {
            Log.e(BaseDados.CATEGORIA, "Erro ao fazer Loockup: " + e.getMessage());
            this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
            
            return null;
        }

    }  
    
    /**
     * Highest _id of the table. An aggregate always yields one row, so the cursor is non-null
     * unless the query fails, in which case 0 is returned. Negative ids from getRadomNegativeID
     * show up here only when no row has a positive id.
     */
    public Integer getMax(String Table) {
        try {
            Integer result=0;
            Cursor cursor=null;
            cursor = this.select("Select max(_id) from "+Table, null);
           
            if (cursor != null) 
            {
              result=cursor.getInt(0);
                  cursor.close();
            }
            return result;

        } catch (SQLException e) {
            Log.e(BaseDados.CATEGORIA, "Erro ao fazer Loockup: " + e.getMessage());
            this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
            
            return null;
        }

    }    

    
    /**
     * Parses the earliest data_hora of the change table, since the ordering is ascending with
     * limit 1, using the pattern yyyy-MM-dd HH:mm:ss. With no rows the current moment is returned,
     * and a parse failure returns null.
     */
    public Date getDataUltimaReplicacao() {
        try {
            Date result=new Date();
            Cursor cursor=null;
            cursor = this.select("Select data_hora from change order by data_hora limit 1;", null);
           
            if (cursor != null) 
            {
              String fieldData=cursor.getString(0);
              result=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fieldData);
                  cursor.close();
            }
            return result;

        } catch (Exception e) {
            Log.e(BaseDados.CATEGORIA, "Erro ao fazer Loockup: " + e.getMessage());
            this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
            
            return null;
        }

    }    
    
    
    /**
     * Largest _id in the change table. Any exception is recorded and gives 0.
     */
    public int getUltimoIDChangeDataBase() {
        try {
            int result=0;
            Cursor cursor=null;
            cursor = this.select("Select max(_id) from change;", null);
           
            if (cursor != null) 
            {
              result=cursor.getInt(0);
              cursor.close();
            }
            return result;

        } catch (Exception e) {
            this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
            
            return 0;
        }
    }
    
    /**
     * Number of rows in the change table; the ordering has no effect on the count. Any exception
     * gives 0.
     */
    public int getRegistrosPendentes() {
        try {
            Integer result=0;
            Cursor cursor=null;
            cursor = this.select("Select count(*) from change order by data_hora desc ;", null);
           
            if (cursor != null) 
            {
              result=cursor.getInt(0);
                  cursor.close();
            }
            return result;

        } catch (Exception e) {
            Log.e(BaseDados.CATEGORIA, "Erro ao fazer Loockup: " + e.getMessage());
            this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
            
          return 0;
        }

    }    
    
    /**
     * True when a row with this _id exists, and false for a null id. The id goes directly into the
     * SQL text. Because select returns null both for no rows and for a failed query, a query error
     * also gives false.
     */
    public Boolean isExists(String Table,Integer id) {
        try {
            if (id == null) return false;
        	
        	Boolean result=false;
            Cursor cursor=null;
            cursor = this.select("Select _id from "+Table +" where _id="+id, null);
           
            if (cursor != null) 
            {
                result=true;
                cursor.close();
            }
          
            return result;

        } catch (SQLException e) {
            Log.e(BaseDados.CATEGORIA, "Erro ao fazer Loockup: " + e.getMessage());
            this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
            
            return null;
        }

    }    
    
    
    /**
     * Lowest _id of the table, which turns negative once ids from getRadomNegativeID have been
     * saved. Returns 0 on query failure.
     */
    public Integer getMin(String Table) {
        try {
            Integer result=0;
            Cursor cursor=null;
            cursor = this.select("Select min(_id) from "+Table, null);
           
            if (cursor != null) 
            {
              result=cursor.getInt(0);
                  cursor.close();
            }
            return result;

        } catch (SQLException e) {
            Log.e(BaseDados.CATEGORIA, "Erro ao fazer Loockup: " + e.getMessage());
            this.setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.SELECT,null,null);
            
            return null;
        }

    }    

    
    /**
     * Draws random ints until one is neither an existing _id of the table nor the error code.
     * Positive draws are negated, so 123456 becomes -123456, while zero and negative draws are
     * kept as drawn. Each try runs isExists, so every draw queries the table.
     */
    public Integer getRadomNegativeID(String Table) 
    {
        Integer rand=0;
    	
        Random randomGenerator = new Random();
        
		do
		{ 
			rand=randomGenerator.nextInt();
	
            //Ficar negativo por padrao
        	if (rand>0) 
        	    rand=rand * (-1); 

		}while (  ( isExists(Table,rand) )  ||  (rand==this.getCodigoErro()) );

		return rand;
	}    
    
    
	/**
	 * Runs one statement inside a transaction level. The finally block calls CommitTransaction
	 * whether or not the statement failed, so a failure shows only as false and as a recorded
	 * EXECUTE error.
	 */
	@Deprecated
    public boolean execSQL(String statements) {
        try 
        {
            this.StartTransaction();
            
            db.execSQL(statements);
            
            return true;

        } catch (SQLException e) 
        {
            Log.e(BaseDados.CATEGORIA, "Erro ao executar SQL registro: " + e.getMessage());
            setUltimoErro(e.getMessage(), BaseDadosOperacaoTipo.EXECUTE,null,null);
            
            return false;
        }
        finally
        {
        	this.CommitTransaction();
        }
    }

    /**
     * Like execSQL, except that a failure rolls this level back and is rethrown.
     */
    public void execRawSQL(String statements) throws Exception 
    {
    	this.StartTransaction();
        
    	try
    	{
            db.execSQL(statements);
            
           this.CommitTransaction();

        } catch ( Exception e) 
        {
            this.RollbackTransaction();
        	throw (e);
        }
    	
       
    }    
    
    
    /**
     * Inicia a Transacao
     */
    public void StartTransaction() {
        //inicia a transacao quando nao esta em uma ou seja principio ou dentro da nested main!
        if(Transaction==0)
        	db.beginTransactionNonExclusive();
        
        // Transaction counts the nested levels of this instance. Only the first level opens a real
        // SQLite transaction, in immediate, non-exclusive mode. Each StartTransaction needs
        // exactly one CommitTransaction or RollbackTransaction, otherwise the real transaction
        // never ends.
        Transaction=Transaction+1;      
    }

    public boolean inTransaction()
    {
    	// Also true when the connection reports a transaction that was opened outside this
    	// counter.
    	return (Transaction>0) || (db.inTransaction());
    }

    
    /**
     * Finaliza a Transacao
     */
    public void CommitTransaction() {        
        // Closing a level only decrements the counter; at zero the work is marked successful and
        // ended. yieldIfContendedSafely runs first: if another thread is waiting for the database,
        // it commits the work so far, sleeps up to 10 ms and reopens the transaction.
        Transaction=Transaction-1;
        
        if(Transaction==0)
        	{
        	   db.yieldIfContendedSafely(10L);
        	   db.setTransactionSuccessful();
        	   db.endTransaction();
        	}
        	
    }    
    
    /**
     * Rollback da Transacao
     */
    public void RollbackTransaction() {        
        // Decrements like CommitTransaction; at zero it ends the transaction without marking
        // success, which rolls it back. In a nested level it only decrements, so the outcome
        // depends on how the outermost level is closed.
        Transaction=Transaction-1;
        
        if(Transaction==0)
        	db.endTransaction();
    }


    /*********************************************************************
     * FUNCOES ORM
     *********************************************************************
     */

    // DELETE
    // /////////////////////////////////////////////////////
 /**
     * Deletar um registro da base
     */
    public void ORMDelete(Object instanceClass) throws Exception 
    {
    	
    	
    	// Deletes the row whose primary key equals the value of the first PrimaryKey ORMField
    	// found, searching the class and then its annotated superclasses. The getter is looked up
    	// as "get" plus the field name, ignoring case, and its result must be an Integer.
    	if (!instanceClass.getClass().isAnnotationPresent(ORMTable.class))
			throw new Exception("Classe não instancia a interface ORMTable");
		
		ORMTable descClass=instanceClass.getClass().getAnnotation(ORMTable.class);
    	String Table=descClass.TableName();
    	
    	
    	String fieldName=null;
    	Method method=null;
    	
    	Class<?> tipoClass=instanceClass.getClass();
    	
    	while (true)
    	{
    	
    	  for(Field field : tipoClass.getDeclaredFields())
  		{
  			if (field.isAnnotationPresent(ORMField.class))
  			{
  			 
  	  			ORMField fieldORM=field.getAnnotation(ORMField.class);
  
  	  			if (fieldORM.PrimaryKey())
  	  			{
  	  				
  					String NomeMetodo="get"+field.getName();
  					
  					for(Method m : tipoClass.getMethods())
  			        {
  			        	if (m.getName().equalsIgnoreCase(NomeMetodo))
  						{
  			        		method=m;
  							break;
  						} 	
  			        }		
  					
  		  			fieldName=fieldORM.FieldName()+" = ?";

  		  			//Somente a primeira chave primaria da classe
  		  			break;
  	  			}
  			}
  		}
  	  
    	// The walk stops at the first superclass without ORMTable, or as soon as both the getter
    	// and the where clause are known.
    	tipoClass=tipoClass.getSuperclass();
		
		if (!tipoClass.isAnnotationPresent(ORMTable.class)) break;
    	  
		if ((method!=null)&&(fieldName!=null)) break;
    }		  
        
		if ((fieldName!=null)&&(method!=null))
        {
		      // The delete goes through delete, so log handling, nesting and error classification
		      // apply; the sentinel result is turned into an exception carrying the last error
		      // message.
		      Integer ret=this.delete(Table,fieldName, new String[]{String.valueOf((Integer) method.invoke(instanceClass))});
		      if (ret==this.getCodigoErro()) throw new Exception(ultimoErro.Menssage);
        }
		  else		
		     throw new Exception("Chave Primaria não encontrada para gerar o delete !");
    	
    }

    //SAVE
    //////////////////////////////////////////////////////

    /**
     * Executa uma gravacao do objeto na tabela
     */
    public void ORMSave(Object instanceClass) throws Exception 
    {
    	

        // Builds ContentValues from the object's ORMField getters and inserts or updates one row.
        // A BaseCadastro object is in SAVING state during the work and back in BROWSING after both
        // success and failure. Errors are logged with the values built so far and rethrown.
        ContentValues dbValues=new ContentValues();
        
        Integer dbInteger;
    	Float dbReal;
    	Boolean dbBoolean;
    	String dbString;
    	Date dbData;
    	Time dbTime;
    	boolean insert=false;
    	
    	Integer id=0;
    	
		// The backslashes are literal separators for SimpleDateFormat. ORMPopular(Cursor) parses
		// with identical patterns, so stored dates read back.
		String stringTypeFormat = "yyyy\\MM\\dd";
		String stringDateTypeFormat = "yyyy\\MM\\dd HH:mm:ss";
		String stringTimeeTypeFormat = "HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(stringTypeFormat);
		SimpleDateFormat sdft = new SimpleDateFormat(stringDateTypeFormat);
		SimpleDateFormat stf = new SimpleDateFormat(stringTimeeTypeFormat);

		//Marca o objeto como em gravacao
		if (instanceClass instanceof BaseCadastro)
			((BaseCadastro)instanceClass).setState(BaseCadastro.BaseCadastroState.SAVING);		
    	
		try
		{

          	
    	if (!instanceClass.getClass().isAnnotationPresent(ORMTable.class))
			throw new Exception("Classe não instancia a interface ORMTable");
    	
    	ORMTable descClass=instanceClass.getClass().getAnnotation(ORMTable.class);
    	String Table=descClass.TableName();    
        
    	
    	//Cache
    	HashMap<String,ORMCache> CachingORM=this.ORMCacheSave.get(instanceClass.getClass().getName());
    	
    	// Getter data is cached per class name in ORMCacheSave, so the reflection scan runs once
    	// per class and instance.
    	if (CachingORM!=null)
    		Log.d("ORMSave", "Utilizando Cache :" + instanceClass.getClass().getName());
    	else
    	{
    		CachingORM=new HashMap<String,ORMCache>();
    	
    		//Campos
	    	Class<?> tipoClass=instanceClass.getClass();
    	
	    	
			do
			{
		 
		        for(Field field : tipoClass.getDeclaredFields())
				{
					//Somente campos ORM
					if (field.isAnnotationPresent(ORMField.class))
				  	 {
						 ORMField fieldORM=field.getAnnotation(ORMField.class);
						 
						 // Virtual fields are never written.
						 if (fieldORM.VirtualField())
						 {
					 	     //Pula campo Virtual!
							 continue;
						 }
						 
						 String NomeMetodo="get"+field.getName();
						 
						 // INTEGER foreign keys and ENUM fields are read through a getter with an
						 // INTEGER suffix; for a field cliente that is getClienteINTEGER, matched
						 // ignoring case.
						 if ((fieldORM.Tipo()==ORMField.BaseDadosFieldTipo.INTEGER)&&(fieldORM.ForeignKey()))
							 NomeMetodo+="INTEGER";
						 else
							 if (fieldORM.Tipo()==ORMField.BaseDadosFieldTipo.ENUM)
								 NomeMetodo+="INTEGER";
							 
						
						java.lang.reflect.Method methodo=null;
						
						for(Method m : tipoClass.getMethods())
						{
							if (m.getName().equalsIgnoreCase(NomeMetodo))
							{
								methodo=m;
								break;
							}
						}
							
						// A field without a matching public getter is logged and left out of the
						// row.
						if (methodo==null)
						{
							android.util.Log.w("ORM", "Não foi encontrado o Methodo: " + NomeMetodo);
							continue;
						}
					
						 //Guarda para o cache
					   ORMCache newCache=new ORMCache();
					   
					   newCache.FieldName=field.getName();
					   newCache.FieldORM=fieldORM;
					   newCache.Method=methodo;
					   // The cache is keyed by field name, so a superclass field with the same
					   // name as a subclass field replaces it.
					   CachingORM.put(field.getName(), newCache);
				  	  	
				    }
				}
		        // The scan continues up the hierarchy while the superclass carries ORMTable; the
		        // class itself was already checked above.
		        tipoClass=tipoClass.getSuperclass();
		        
			}while (tipoClass.isAnnotationPresent(ORMTable.class));
			
			//Salvar no Cache
			this.ORMCacheSave.put(instanceClass.getClass().getName(), CachingORM);
    	}
    	  //FIM  Cache
    	
		Iterator<ORMCache> cachingIt = CachingORM.values().iterator();
         
		ORMCache cache=null;
		
		String whereFields="";
		
		// HashMap order is not field order. Only the primary-key case sets insert and whereFields,
		// so they are final once the loop ends whatever the order.
		while (cachingIt.hasNext())
		 {
			cache=cachingIt.next();			
			 
			switch (cache.FieldORM.Tipo())
	 	 		{
					case DATETIME:
						 
						 dbData= (Date) cache.Method.invoke(instanceClass);
						 
						 // A null date or the epoch Date(0) is written as SQL NULL;
						 // ORMPopular(Cursor) turns NULL back into Date(0).
						 if ((dbData!=null)&&(dbData.compareTo(new Date(0))!=0))
							 dbValues.put(cache.FieldORM.FieldName(),sdft.format(dbData));
						 else
							 dbValues.put(cache.FieldORM.FieldName(), (byte[]) null);
						 
						  break;
	
					case DATE:
						 
						 dbData= (Date) cache.Method.invoke(instanceClass);
						 
						 if ((dbData!=null)&&(dbData.compareTo(new Date(0))!=0))
							 dbValues.put(cache.FieldORM.FieldName(),sdf.format(dbData));
						 else
							 dbValues.put(cache.FieldORM.FieldName(), (byte[]) null);
					 
						 break;
						 
					case TIME:
						 
						 dbTime= (Time) cache.Method.invoke(instanceClass);
						 
						 if ((dbTime!=null)&&(dbTime.compareTo(new Time(0))!=0))
							 dbValues.put(cache.FieldORM.FieldName(),stf.format(dbTime));
						 else
							 dbValues.put(cache.FieldORM.FieldName(), (byte[]) null);
					 
						 break;
						 
					case FLOAT:					  
						 dbReal= (Float) cache.Method.invoke(instanceClass);
						 // A null Float is stored as SQL NULL.
						 dbValues.put(cache.FieldORM.FieldName(), dbReal);
						 
						 break;
					
					case INTEGER:
						
						 dbInteger= (Integer) cache.Method.invoke(instanceClass);
						 
						 // A non-zero key updates the row when it exists and inserts it when it
						 // does not. A null or 0 key means a new row: it gets an id from
						 // getRadomNegativeID, which is written back through every public setter
						 // named "set" plus the field name, ignoring case. Example: key 0 gives
						 // insert=true and whereFields "_id = ?" for a column _id.
						 if (cache.FieldORM.PrimaryKey())
						 {
							 
							 if (dbInteger==null) 
								 dbInteger=0;
							 
							 if (dbInteger!=0)
							 {
								 //Esta passando a Id por Parametro
								 //Verificar se existe
								 insert=(!this.isExists(Table,dbInteger));
								 
							 }
							 else
							 {
								 //Gerar um nova Id
								 insert=true;
								 
								 dbInteger=getRadomNegativeID(Table);
								 
								 //Preciso gravar a chave no objeto
								 for(Method m : instanceClass.getClass().getMethods())
								 {
									 if (m.getName().equalsIgnoreCase("set"+cache.FieldName))
									 {
										 m.invoke(instanceClass,dbInteger);
									 }								
								 }
								 
							 }
							 
							 //Guarda no ID para a Atualizacao
							 id=dbInteger;
					  			
							 // The where clause is used only on the update path, with id as its
							 // argument.
							 whereFields=cache.FieldORM.FieldName()+" = ?";
						 }	 

						 //Guarda no BD
						 dbValues.put(cache.FieldORM.FieldName(), dbInteger);
						 
						 break;
	 	 			 
						 
					 case ENUM:
						 
						 dbInteger= (Integer) cache.Method.invoke(instanceClass);
						 
 						 //Guarda no BD
						 dbValues.put(cache.FieldORM.FieldName(), dbInteger);					 
						
						 break;					 
	 	 	         
						 
					case STRING:	  
						//Verificar se tem que gerar codigo da Integracao

						dbString= (String) cache.Method.invoke(instanceClass);

						
  	  	 	            boolean geraCI=cache.FieldORM.CodigoIntegracao();
						// With CodigoIntegracao set, a null or empty value is replaced by
						// FuncoesUteis.GetUUID and stored as returned, skipping the case, length
						// and character rules below.
						if ((geraCI)&&((dbString==null)||(dbString.isEmpty())))
						{
							dbString=FuncoesUteis.GetUUID();
							Log.d("CODIGO_INTEGRACAO", dbString);
						}
						else
						{ 
							if (dbString != null)
							{
								// Case-insensitive fields are trimmed and upper-cased in the
								// default locale, then cut to Tamanho characters: with Tamanho 5,
								// " abcdefg " becomes "ABCDE". Case-sensitive fields are neither
								// trimmed nor upper-cased, but they are still cut.
								if (!cache.FieldORM.CaseSensitive())
									dbString=dbString.trim().toUpperCase();
								
								if (dbString.length()>cache.FieldORM.Tamanho()) dbString=dbString.substring(0, cache.FieldORM.Tamanho());
								
								if (cache.FieldORM.RemoveCaracteresIlegais())
									dbString=FuncoesUteis.RemoverCaracteresIlegais(dbString);
							}
						}	
	
						 dbValues.put(cache.FieldORM.FieldName(), dbString);					  
						 	
						 break;
						 
					case SIMNAO_BOLLEAN:
						 
						 dbBoolean= (Boolean) cache.Method.invoke(instanceClass);
						 
						 // null counts as false; the value is stored as "S" or "N".
						 if (dbBoolean==null)
							 dbBoolean=false;
						 
						 if (dbBoolean)
							 dbValues.put(cache.FieldORM.FieldName(), "S");
						 else
							 dbValues.put(cache.FieldORM.FieldName(), "N");				 
						 
						 break;
	 	 	         
						 
					case SIMNAO_D_ENUMERADO:
						 
						 dbBoolean= (Boolean) cache.Method.invoke(instanceClass);
						 
						 if (dbBoolean==null)
							 dbBoolean=false;
						 
						 // Stored as the ordinal of SimNaoEnumerado.SIM or NAO, which ORMPopular
						 // reads back through values()[n].
						 if (dbBoolean)
							 dbValues.put(cache.FieldORM.FieldName(), ORMField.SimNaoEnumerado.SIM.ordinal());
						 else
							 dbValues.put(cache.FieldORM.FieldName(), ORMField.SimNaoEnumerado.NAO.ordinal());				 
						 
						 break;
	 	 	        						 
					// A field type not handled here aborts the save with an exception.
					default: throw new Exception("Tipo não instaciado no popular !");
	 	 		}				
		}
       
        
        
    	// insert returns the new row id and update the row count, and both are compared with
    	// getCodigoErro. In the update case id holds a count afterwards, not the key.
    	if (insert)
    		id=(int) this.insert(Table, dbValues);
    	else
    	{
    		   id=this.update(Table, dbValues,whereFields, new String[]{String.valueOf(id)});
    	}
 
    	if (id==this.getCodigoErro()) 
		{
    		String msg="Erro:"+String.valueOf(id)+"-"+ultimoErro.Menssage;
    		throw new Exception(msg);
		}

		if (instanceClass instanceof BaseCadastro)
			((BaseCadastro)instanceClass).setState(BaseCadastro.BaseCadastroState.BROWSING);
    	

		}
		catch (Exception ex)
		{
			if (instanceClass instanceof BaseCadastro)
				((BaseCadastro)instanceClass).setState(BaseCadastro.BaseCadastroState.BROWSING);

			Log.e(CATEGORIA , "ORM : Erro ao Salvar Classe :" + dbValues.toString() ,ex);
			throw ex;			
		}
    }
    
    
    /**
     * Gera uma string com todos os dados presente no objeto, separados por ";"
     */
    public String ORMClassToString(Object instanceClass,String delimitador) throws Exception 
    {
       // Runs the ORMSave conversion without writing anything: each value gets ";" appended and
       // the text of the ContentValues is returned. It shares the ORMCacheSave getters and still
       // calls isExists for a non-zero key. For a null or 0 key it generates a negative id and
       // writes it into the object.
       ContentValues dbValues=new ContentValues();
     	
    	Integer dbInteger;
    	
    	Date dbData;
    	Time dbTime;

        Boolean dbBoolean;
        
		Boolean gravar=false;
		Integer id=0;
    	Float dbReal;
    	
    
        String dbString; 
    		
		String stringTypeFormat = "yyyy\\MM\\dd";
		String stringDateTypeFormat = "yyyy\\MM\\dd HH:mm:ss";
		String stringTimeeTypeFormat = "HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(stringTypeFormat);
		SimpleDateFormat sdft = new SimpleDateFormat(stringDateTypeFormat);
		SimpleDateFormat stf = new SimpleDateFormat(stringTimeeTypeFormat);		

		//Marca o objeto como em gravacao
		if (instanceClass instanceof BaseCadastro)
			((BaseCadastro)instanceClass).setState(BaseCadastro.BaseCadastroState.SAVING);		
    	
		try
		{

          	
    	if (!instanceClass.getClass().isAnnotationPresent(ORMTable.class))
			throw new Exception("Classe não instancia a interface ORMTable");
    	
		
    	ORMTable descClass=instanceClass.getClass().getAnnotation(ORMTable.class);
    	String Table=descClass.TableName();    
        
    	
    	
    	//Cache
    	HashMap<String,ORMCache> CachingORM=this.ORMCacheSave.get(instanceClass.getClass().getName());
    	
    	if (CachingORM!=null)
    		Log.d("ORMSave", "Utilizando Cache :" + instanceClass.getClass().getName());
    	else
    	{
    		CachingORM=new HashMap<String,ORMCache>();
    	
    		//Campos
	    	Class<?> tipoClass=instanceClass.getClass();
    	
	    	
			do
			{
		 
		        for(Field field : tipoClass.getDeclaredFields())
				{
					//Somente campos ORM
					if (field.isAnnotationPresent(ORMField.class))
				  	 {
						 ORMField fieldORM=field.getAnnotation(ORMField.class);
						 
						 if (fieldORM.VirtualField())
						 {
					 	     //Pula campo Virtual!
							 continue;
						 }
						 
						 String NomeMetodo="get"+field.getName();
						 
						 if ((fieldORM.Tipo()==ORMField.BaseDadosFieldTipo.INTEGER)&&(fieldORM.ForeignKey()))
							 NomeMetodo+="INTEGER";
						 else
							 if (fieldORM.Tipo()==ORMField.BaseDadosFieldTipo.ENUM)
								 NomeMetodo+="INTEGER";
							 
						
						java.lang.reflect.Method methodo=null;
						
						for(Method m : tipoClass.getMethods())
						{
							if (m.getName().equalsIgnoreCase(NomeMetodo))
							{
								methodo=m;
								break;
							}
						}
							
						if (methodo==null)
						{
							android.util.Log.w("ORM", "Não foi encontrado o Methodo: " + NomeMetodo);
							continue;
						}
					
						 //Guarda para o cache
					   ORMCache newCache=new ORMCache();
					   
					   newCache.FieldName=field.getName();
					   newCache.FieldORM=fieldORM;
					   newCache.Method=methodo;
					   CachingORM.put(field.getName(), newCache);
				  	  	
				    }
				}
		        tipoClass=tipoClass.getSuperclass();
		        
			}while (tipoClass.isAnnotationPresent(ORMTable.class));
			
			//Salvar no Cache
			this.ORMCacheSave.put(instanceClass.getClass().getName(), CachingORM);
    	}
    	  //FIM  Cache
    	
		Iterator<ORMCache> cachingIt = CachingORM.values().iterator();
         
		ORMCache cache=null;
		
		String whereFields="";
		
		while (cachingIt.hasNext())
		 {
			cache=cachingIt.next();			
			 
			switch (cache.FieldORM.Tipo())
	 	 		{
				
					case DATETIME:
												
						 dbData= (Date) cache.Method.invoke(instanceClass); 
						 
						 
						 if ((dbData!=null) && (dbData.compareTo( new Date(0))!=0))  
							 dbValues.put( cache.FieldORM.FieldName(),  sdft.format(dbData)+";");
						 else
							 dbValues.put( cache.FieldORM.FieldName(), null+";");

						  break;

					case DATE:
						 
						 dbData= (Date) cache.Method.invoke(instanceClass);
						 
						 if ((dbData!=null) && (dbData.compareTo( new Date(0))!=0) ) 
							 dbValues.put( cache.FieldORM.FieldName(),   sdf.format(dbData)+";");
						 else
							 dbValues.put( cache.FieldORM.FieldName(), null+";");                		

						 break;

					case TIME:
						 
						 dbTime= (Time) cache.Method.invoke(instanceClass);
						 
						 if ((dbTime!=null) && (dbTime.compareTo(new Time(0))!=0))
							 dbValues.put(cache.FieldORM.FieldName(), stf.format(dbTime)+";");
						 else
							 dbValues.put(cache.FieldORM.FieldName(), null+";");
					 
						 break;

					case FLOAT:					  
						 dbReal= (Float) cache.Method.invoke(instanceClass);
						 dbValues.put(cache.FieldORM.FieldName(), dbReal+";");
						 
						 break;
					
					case INTEGER:
						
						 dbInteger= (Integer) cache.Method.invoke(instanceClass);
						 
						 if (cache.FieldORM.PrimaryKey())
						 {
							 
							 if (dbInteger==null) 
								 dbInteger=0;
							 
							 if (dbInteger!=0)
							 {
								 //Esta passando a Id por Parametro
								 //Verificar se existe
								 gravar=(!this.isExists(Table,dbInteger));
								 
							 }
							 else
							 {
								 //Gerar um nova Id
								 gravar=true;
								 
								 dbInteger=getRadomNegativeID(Table);
								 
								 //Preciso gravar a chave no objeto
								 for(Method m : instanceClass.getClass().getMethods())
								 {
									 if (m.getName().equalsIgnoreCase("set"+cache.FieldName))
									 {
										 m.invoke(instanceClass,dbInteger);
									 }								
								 }
								 
							 }
							 
							 //Guarda no ID para a Atualizacao
							 id=dbInteger;
					  			
							 whereFields=cache.FieldORM.FieldName()+" = ?";
						 }	 

						 //Guarda no BD
						 dbValues.put(cache.FieldORM.FieldName(), dbInteger+";");
						 
						 break;
	 	 			 
						 
					 case ENUM:
						 
						 dbInteger= (Integer) cache.Method.invoke(instanceClass);
						 
						 dbValues.put(cache.FieldORM.FieldName(), dbInteger+";");					 
						  	
						 break;					 
	 	 	         
						 
					case STRING:	  

						dbString= (String) cache.Method.invoke(instanceClass);
						 
						   //Verificar se tem que gerar codigo da Integracao

  	  	 	            boolean geraCI=cache.FieldORM.CodigoIntegracao();
						if ((geraCI)&&((dbString==null)||(dbString.isEmpty())))
						{
							dbString=FuncoesUteis.GetUUID();
							Log.d("CODIGO_INTEGRACAO", dbString);
						}
						else
						{ 
							if (dbString != null)
							{
								// Upper-casing here uses the pt-BR locale instead of the default
								// one.
								if (!cache.FieldORM.CaseSensitive())
  		
									dbString=dbString.trim().toUpperCase(new Locale("pt", "BR"));
								
								if (dbString.length()>cache.FieldORM.Tamanho()) dbString=dbString.substring(0, cache.FieldORM.Tamanho());
								
								// Unlike ORMSave, RemoverCaracteresIlegais is applied to every
								// string here, whatever the field's flag says.
								dbString=FuncoesUteis.RemoverCaracteresIlegais(dbString);
							}
						}	
	
						 dbValues.put(cache.FieldORM.FieldName(), dbString+";");					  
						 	
						 break;
						 
						 
					case SIMNAO_BOLLEAN:
						 
						dbBoolean= (Boolean) cache.Method.invoke(instanceClass);
						 if (dbBoolean==null)
							 dbBoolean=false;
						 
						 if (dbBoolean)
							 dbValues.put(cache.FieldORM.FieldName(), "S"+";");
						 else
							 dbValues.put(cache.FieldORM.FieldName(), "N"+";");				 
						 
						 
						 break;
	 	 	         
						 
					case SIMNAO_D_ENUMERADO:
						 
						 
						dbBoolean= (Boolean) cache.Method.invoke(instanceClass);
						 
						 if (dbBoolean==null)
							 dbBoolean=false;
						 
						 if (dbBoolean)
							 dbValues.put(cache.FieldORM.FieldName(), ORMField.SimNaoEnumerado.SIM.ordinal()+";");
						 else
							 dbValues.put(cache.FieldORM.FieldName(), ORMField.SimNaoEnumerado.NAO.ordinal()+";");				 
						 
						 break;
	 	 	        						 
					default: throw new Exception("Tipo não instaciado no popular !");
	 	 		}				
		}
       
                
    	   if(instanceClass instanceof BaseCadastro)
    		((BaseCadastro)instanceClass).setState(BaseCadastro.BaseCadastroState.BROWSING);	
		   
    	   // Values come out in the text form of ContentValues, keyed by column name and not in
    	   // field order.
    	   return dbValues.toString();
		   
    	   
		}
		catch (Exception ex)
		{
			if (instanceClass instanceof BaseCadastro)
				((BaseCadastro)instanceClass).setState(BaseCadastro.BaseCadastroState.BROWSING);

			Log.e(CATEGORIA , "ORM : Erro ao Salvar Classe :" + dbValues.toString() ,ex);
			throw ex;			
		}

    }    

    
    //POPULAR
    //////////////////////////////////////////////////////
	
    /**
     * Deve-se utilizar a chave primaria
     */
    public Boolean ORMPopular(Integer ID,Object instanceClass) throws Exception
    {
    	// Finds the first PrimaryKey ORMField up the annotated hierarchy and loads by "FieldName =
    	// ID". The ID goes into the SQL text, so a null ID gives "= null", which matches no row
    	// and leaves the object with defaults. Throws when no primary key is declared.
    	if (!instanceClass.getClass().isAnnotationPresent(ORMTable.class))
			throw new Exception("Classe não instancia a interface ORMTable");
		
    	Class<?> tipoClass=instanceClass.getClass();
    	
		do
		{
	 
	        for(Field field : tipoClass.getDeclaredFields())
			{
				//Somente campos ORM
				if (field.isAnnotationPresent(ORMField.class))
			  	 {
					 ORMField fieldORM=field.getAnnotation(ORMField.class);
					 
					 if (fieldORM.PrimaryKey())
					 {
						 return ORMPopular( fieldORM.FieldName()+" = " + ID,instanceClass);
					 }
				 }
			}
	        tipoClass=tipoClass.getSuperclass();
	        
		}while (tipoClass.isAnnotationPresent(ORMTable.class));
		
		throw new Exception("Primary Key não Encontrada!");
		
    }
    
    /**
     * @param where clausula sem a palavra chave where, tipo:
     * NOME LIKE '%TESTE%'
     */
    public boolean ORMPopular(String where,Object instanceClass) throws Exception 
    {
    	
    	// Builds the query from the class's SQLConsulta. A blank one gives "Select * from Table
    	// Where where"; one containing "where" anywhere, in any case, gets " and (where)"
    	// appended; any other gets " Where where". Example: "select * from cliente where
    	// ativo='S'" with "_id = 5" becomes "select * from cliente where ativo='S' and (_id = 5)".
    	if (!instanceClass.getClass().isAnnotationPresent(ORMTable.class))
			throw new Exception("Classe não instancia a interface ORMTable");
		
    	ORMTable descClass=instanceClass.getClass().getAnnotation(ORMTable.class);
    	String Table=descClass.TableName();    	
    	
    	String sql=descClass.SQLConsulta();
    	
    	
    	if (sql.trim().equalsIgnoreCase(""))
    		sql=new String("Select * from "+Table+ " Where " + where);
    	else
  		if (sql.toLowerCase().contains("where"))
    		sql=sql + " and "+ "(" + where+")";
    	else
    		sql=sql + " Where "+ where;
    		
    	
    				
		// Returns true only when the query found a row.
		return this.ORMPopular( sql,null,instanceClass);
    	  
    }

    public void ORMPopular(TJSONObject obj, Object instanceClass) throws Exception
    {

        // Turns one JSON object into a one-row MatrixCursor and loads the object from it through
        // ORMPopular(Cursor). Column names are lower-cased and "id" becomes "_id". Both loops walk
        // obj.values() and rely on it giving the pairs in the same order each time.
        String[] cursorFieldNames=new String[obj.values().size()];
        Object[] rowValues=new Object[obj.values().size()];

        //Renomear o campo Id para _id
        Iterator<TJSONPair> iCampo=obj.values().iterator();
        int contadorNome=0;
        int contadorValor=0;

        while ( iCampo.hasNext())
        {

            String fieldName=iCampo.next().name.toLowerCase();

            if (fieldName.equals("id")) fieldName="_id";

            cursorFieldNames[contadorNome]=fieldName;

            contadorNome++;
        }

        //Transforma JSONTO cursor
        for (TJSONPair campo : obj.values())
        {
              if (campo.value instanceof TJSONNumber)
              {
                        // Whole numbers are turned into int; a fraction such as 12.75 stays a
                        // Double for FLOAT fields. A number that cannot be converted is kept as
                        // the JSON object itself.
                        try
                        {
                              //Converte o TJSONNumber para int
                              Double lNumero=((TJSONNumber)campo.value).getValue();
                              rowValues[contadorValor]=lNumero % 1 == 0 ? (Object)lNumero.intValue() : lNumero;
                        }
                        catch (Exception eConvert)
                        {
                              rowValues[contadorValor]=campo.value;
                        }
              }
              else
                    if (campo.value instanceof TJSONNull)
                    {
                          try
                          {
                                rowValues[contadorValor]=null;
                          }
                          catch (Exception eConvert)
                          {
                          }
                    }
                    else
                          rowValues[contadorValor]=campo.value;

              contadorValor++;
        }

        // Every ORM field needs a column here: ORMPopular(Cursor) uses getColumnIndexOrThrow, so a
        // field missing from the JSON makes the load fail with that field's name.
        MatrixCursor cursor = new MatrixCursor(cursorFieldNames);
        cursor.addRow(rowValues);

        this.ORMPopular(cursor,instanceClass);

  }      
    
  
    
    /**
     * Full Sql
     */
    public boolean ORMPopular(String SQLFull,String[] parametros,Object instanceClass) throws Exception 
    {
    	// Wraps the load in one transaction level so the select and the reads share it. Returns
    	// true only when the query found a row.
    	Cursor cursor=null;
    	Boolean cursorState = false;
    	
    	this.StartTransaction();
    	
    	try
    	{
        
            cursor=this.select(SQLFull,parametros);
            
            if ((cursor!=null)&&(cursor.moveToFirst()))
            	cursorState = true;
            	
            // Called with a null cursor too, so a missing row or a failed query resets the
            // object's fields to defaults instead of leaving earlier values.
            this.ORMPopular(cursor,instanceClass);
            
            if (cursor!=null)
            	cursor.close();
            
            this.CommitTransaction();
        } 
    	catch ( Exception e) 
        {
        	this.RollbackTransaction();
            throw (e);
        }
    	
    	return cursorState;
    }      
    
    
    public void ORMPopular(Cursor cursor,Object instanceClass) throws Exception 
    {
    		// Fills the object through its ORMField setters from the first row of the cursor. An
    		// empty or null cursor sets defaults: "" for strings, 0 for INTEGER and ENUM, 0.0 for
    		// FLOAT, false for both boolean types, and Date(0) or Time(0) for dates and times.
    		String stringTypeFormat = "yyyy\\MM\\dd";
    		String stringDateTypeFormat = "yyyy\\MM\\dd HH:mm:ss";
    		String stringTimeeTypeFormat = "HH:mm:ss";
    		SimpleDateFormat sdf = new SimpleDateFormat(stringTypeFormat);
    		SimpleDateFormat sdft = new SimpleDateFormat(stringDateTypeFormat);
    		SimpleDateFormat stf = new SimpleDateFormat(stringTimeeTypeFormat);
    		
    		Boolean vazio_cursor=false;
    		Integer Integer_Nulo=0;
    		Boolean vazio_Boolean=false;
    		String vazio_String=new String("");
    		
    	
    		// moveToFirst also rewinds a cursor the caller has already moved, so only the first
    		// row is ever read.
    		vazio_cursor=((cursor==null)||(!cursor.moveToFirst()));

    		//Marca o objeto como em carga
    		if (instanceClass instanceof BaseCadastro)
    			((BaseCadastro)instanceClass).setState(BaseCadastro.BaseCadastroState.LOADING);
    	
    		try
    		{
		    	if (!instanceClass.getClass().isAnnotationPresent(ORMTable.class))
					throw new Exception("Classe não instancia a interface ORMTable");
		    	
		    	
		    	//Cache
		    	HashMap<String,ORMCache> CachingORM=this.ORMCachePopular.get(instanceClass.getClass().getName());
		    	
		    	// Setters are cached separately from getters, in ORMCachePopular. Unlike the save
		    	// scan, virtual fields are included here and get loaded from their column.
		    	if (CachingORM!=null)
		    		Log.d("ORMPopular", "Utilizando Chache :" + instanceClass.getClass().getName());
		    	else
		    	{
		    	    CachingORM=new HashMap<String,ORMCache>();
		    	
			    	//Campos
			    	Class<?> tipoClass=instanceClass.getClass();
		    	
		        	
		    		do
		    		{
		    
		    	        for(Field field : tipoClass.getDeclaredFields())
		    			{
		    				//Somente campos ORM
		    				if (field.isAnnotationPresent(ORMField.class))
		    			  	 {
		    					 ORMField fieldORM=field.getAnnotation(ORMField.class);
		    					 
		    					 // Setter names follow the getter rule: "set" plus the field name,
		    					 // with an INTEGER suffix for INTEGER foreign keys and ENUM
		    					 // fields, matched ignoring case.
		    					 String NomeMetodo="set"+field.getName();
		    					 
		    					 if ((fieldORM.Tipo()==ORMField.BaseDadosFieldTipo.INTEGER)&&(fieldORM.ForeignKey()))
		    						 NomeMetodo+="INTEGER";
		    					 else
		    						 if (fieldORM.Tipo()==ORMField.BaseDadosFieldTipo.ENUM)
		    							 NomeMetodo+="INTEGER";
		    					 
		    					java.lang.reflect.Method methodo=null;
		    					
		    					for(Method m : tipoClass.getMethods())
		    					{
		    						if (m.getName().equalsIgnoreCase(NomeMetodo))
		    						{
		    							methodo=m;
		    							break;
		    						}
		    					}
		    						
		    					if (methodo==null)
		    					{
		    						android.util.Log.w("ORM", "Não foi encontrado o Methodo: " + NomeMetodo);
		    						continue;
		    					}
		    				
		    					 //Guarda para o cache
	    					   ORMCache newCache=new ORMCache();
		    					   
		    					   newCache.FieldName=field.getName();
		    					   newCache.FieldORM=fieldORM;
		    					   newCache.Method=methodo;
		    					   CachingORM.put(field.getName(), newCache);
		    				  	  	
		    				    }
		    				}
		    		        tipoClass=tipoClass.getSuperclass();
		    		        
		    			}while (tipoClass.isAnnotationPresent(ORMTable.class));
			    	
			    	//Salvar no Cache
			        this.ORMCachePopular.put(instanceClass.getClass().getName(), CachingORM);
		    	}
    	  //FIM  Cache
    	
    	Iterator<ORMCache> cachingIt = CachingORM.values().iterator();
    	
    	ORMCache cache=null;
    	
    	String scannedString=null;
    	Date 	 scannedData=null;
    	Time 	 scannedTime=null;
    	Float 	 scannedFloat=null;
    	Integer scannedInteger=null;
    	Boolean scannedBoolean=null;
		
    	while (cachingIt.hasNext())
	 	 {
    		cache=cachingIt.next();
    		
	  		 try
	  		 {
	  			switch (cache.FieldORM.Tipo())
		 	 		{
				
				 		case STRING:
	
				 			if (!vazio_cursor)
				 				scannedString=cursor.getString (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName()));
			
				 			// A NULL column passes whatever getString returns; the empty string is
				 			// used only for an empty cursor.
				 			cache.Method.invoke(instanceClass,	new Object[]{vazio_cursor? vazio_String : scannedString });					  
			 						 
						 break;
			 	 
				 		case INTEGER:
		
				 			if (!vazio_cursor)
			 					scannedInteger=cursor.getInt (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName()));					 					
		
							cache.Method.invoke(instanceClass,	new Object[]{vazio_cursor? Integer_Nulo : scannedInteger });					 	
	
							break;
				
				 		case ENUM:
		
				 			if (!vazio_cursor)
			 				scannedInteger=cursor.getInt (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName()));
			
							cache.Method.invoke(instanceClass,	new Object[]{vazio_cursor? Integer_Nulo : scannedInteger });					 		  
							
							break;
			 	 					
				 		case FLOAT:
									
				 			if (!vazio_cursor)
			 					scannedFloat=cursor.getFloat (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName()));	 
			
							cache.Method.invoke(instanceClass,	new Object[]{vazio_cursor? 0.0F : scannedFloat });					 	
	
							break;
				 			
				 		case SIMNAO_BOLLEAN:
		
				 			// Only "S", in either case, reads as true; any other text reads as
				 			// false.
				 			if (!vazio_cursor)
			 					scannedBoolean=cursor.getString (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName())).equalsIgnoreCase("S");
			
							cache.Method.invoke(instanceClass,	new Object[]{vazio_cursor? vazio_Boolean : scannedBoolean });					 	
			
 					        break;
 					        
				 		case SIMNAO_D_ENUMERADO:
 		
				 			// The stored number is a SimNaoEnumerado ordinal, and the field is
				 			// true when it is SIM, so the value ORMSave writes for true reads back
				 			// as true.
				 			if (!vazio_cursor)
			 					scannedBoolean=(ORMField.SimNaoEnumerado.values()[cursor.getInt (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName()))].ordinal()==ORMField.SimNaoEnumerado.SIM.ordinal());
			
							cache.Method.invoke(instanceClass,	new Object[]{vazio_cursor? vazio_Boolean : scannedBoolean });					 	
			
						    break;
						    
						    
				 		case DATE:
							
				 			// NULL dates load as Date(0), the same marker that ORMSave turns back
				 			// into NULL.
				 			if (!vazio_cursor && cursor.getString (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName()))!=null)
			 					scannedData=sdf.parse(cursor.getString (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName())));
				 			else
				 				scannedData=new Date(0);
			
							cache.Method.invoke(instanceClass,	new Object[]{ scannedData });
							
							break;					 		
				
				 		case DATETIME:
							
				 			if (!vazio_cursor && cursor.getString (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName()))!=null)
			 					scannedData=sdft.parse(cursor.getString (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName())));
				 			else
				 				scannedData=new Date(0);
			
							cache.Method.invoke(instanceClass,	new Object[]{ scannedData });
							
							break;					 
	
				 		case TIME:
							
				 			// Times are parsed as HH:mm:ss and wrapped in java.sql.Time.
				 			if (!vazio_cursor && cursor.getString (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName()))!=null)
			 					scannedTime=new Time(stf.parse(cursor.getString (cursor.getColumnIndexOrThrow(cache.FieldORM.FieldName()))).getTime());
				 			else
				 				scannedTime=new Time(0);
			
							cache.Method.invoke(instanceClass,	new Object[]{ scannedTime });
							
							break;					 					 			 
	
			 			default: throw new Exception("Tipo não instaciado no popular !");
		 	 		}					 
			 			
	  			} 
	  			catch (Exception e)
	  			{
	  		 	 	// Any failure for a field is rethrown with the column name in front, which
	  		 	 	// stops the load; fields handled earlier keep their new values.
	  		 	 	throw new Exception(cache.FieldORM.FieldName()+"-"+FuncoesUteis.getExceptionMessage(e));
	  			}
		 }

    	// The cursor is closed only on success; ORMPopular(SQLFull) closes it again afterwards.
    	if (cursor!=null) cursor.close();
	
	 }
	 catch (Exception ex)
	 {
		 Log.e(CATEGORIA , "Erro ao popular Classe" , ex);
		 throw ex;
	 }
	 finally
	 {
	       // BROWSING is restored whether the load succeeded or failed.
	       if (instanceClass instanceof BaseCadastro)
		 	{
			    ((BaseCadastro)instanceClass).setState(BaseCadastro.BaseCadastroState.BROWSING);    
		 	} 
	 }
    }
   
    //FUNCOES SUPORTE
    //////////////////////////////////////////////////////
    public Integer getOrmPrimaryKey(Object instanceClass) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException 
    {
    	// Returns the value of the first PrimaryKey ORMField that has a public getter, walking the
    	// class and its ORMTable superclasses, or null when none has one. The getter result is
    	// cast to Integer.
    	Class<?> tipoClass=instanceClass.getClass();
 
        do
	    {
        	for(Field  field : tipoClass.getDeclaredFields())
	    	{
        		//Somente campos ORM
        	 	if (field.isAnnotationPresent(ORMField.class))
        	 	{
		 			ORMField fieldORM=field.getAnnotation(ORMField.class);
		 			
		 			if (fieldORM.PrimaryKey())
		 			{
						String NomeMetodo="get"+field.getName();
						
						Method method=null;
						
						for(Method m : tipoClass.getMethods())
				        {
				        	if (m.getName().equalsIgnoreCase(NomeMetodo))
							{
								method=m;
								break;
							} 	
				        }
						
						if (method!=null)
				        {
							return (Integer) method.invoke(instanceClass);
				        }		
		 			}
        	 }
	    }
        	
        tipoClass=tipoClass.getSuperclass();
 	        
 	}while (tipoClass.isAnnotationPresent(ORMTable.class));
 
         return null;
         
     }    
 
	public boolean setOrmPrimaryKey(Object instanceClass,Integer ID) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException 
	{
		// Counterpart of getOrmPrimaryKey: invokes the first matching setter with ID and returns
		// true, or returns false when no setter is found.
		Class<?> tipoClass=instanceClass.getClass();
		
		do
	    {
		   
		 	        for(Field field : tipoClass.getDeclaredFields())
		 	  	 	{
				 	   //Somente campos ORM
		   				if (field.isAnnotationPresent(ORMField.class))
		   				{
		   					ORMField fieldORM=field.getAnnotation(ORMField.class);
		  
		   	   		  	 	if (fieldORM.PrimaryKey())
		   	   		  	 	{
		   							String NomeMetodo="set"+field.getName();
		  		
		   							Method method=null;
		   							
		   							for(Method m : tipoClass.getMethods())
		   					        {
		   					        	if (m.getName().equalsIgnoreCase(NomeMetodo))
		   								{
		   									method=m;
		   									break;
		   								} 	
		   					        }		
		   			        		
		   							if (method!=null)
		   							{
		   								method.invoke(instanceClass,ID);
		   								return true;
		   							}
		   		  	 	}
		   				}
		 	 
		 	        }	    	
		 	        
	  		tipoClass=tipoClass.getSuperclass();
     		
		}while (tipoClass.isAnnotationPresent(ORMTable.class));
	     
		return false;
		
	
		}


	/** Drops every thread's instance of the base, whose connection goes with the base. */
	public synchronized static void removeInstances(String name)
	{
		// Keys are matched by suffix, so the entry of every thread for this base is removed. The
		// constants in InstanceVConstante and mBase stay as they are, and no connection is closed
		// here.
		Instance.keySet().removeIf(chave -> chave.endsWith("-" + name));
	}

	/**
	 * Fecha a Base de Dados
	 * Deve ser reinstanciado o banco novamente atraves de um novo getInstance!
	 */
	public void beforeDeleteDb(String name)
	{
		//Removendo a instancia
		synchronized (BaseDados.class)
		{
			// Only the calling thread's registry entry is removed, while the connection closed
			// below belongs to this instance.
			BaseDados.Instance.remove(BaseDados.getNameBasebyThread(name));
		}
		
		if(db==null)
			return;

		// An open transaction is ended without being marked successful, so its pending work is
		// rolled back before the connection closes.
		if (( db.inTransaction()))
			db.endTransaction();

		if(db.isOpen())
	    	db.close();
	}

	
}
