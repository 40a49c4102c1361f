package futura.android.replicador.br.controle;

/**
 * One change a synchronous send delivered: its table, change row, key and operation (I, U or D).
 */
public class ReplicadorLogEnvio
{
   public final String Tabela;
   public final int ChangeID;
   public final int ID;
   public final char Tipo;

   public ReplicadorLogEnvio(String tabela, int changeID, int id, char tipo)
   {
      Tabela = tabela;
      ChangeID = changeID;
      ID = id;
      Tipo = tipo;
   }

   public String getTableName()
   {
      return Tabela;
   }

   /** The server's key of the row (the new one, for an insert). */
   public int getIDNew()
   {
      return ID;
   }
}
