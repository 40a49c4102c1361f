package melbeTec.importardados;

/**
 * How an app imports its data: where from (Origem), the replication user and password, and the
 * client id.
 */
public class ImportarDadosConfig
{
   /** Where the data comes from. */
   public enum Origem
   {
      TOKEN_DADOS
   }

   private Origem mOrigem;
   private String mUsuario;
   private String mSenha;
   private Integer mClienteId;

   public Origem getOrigem() { return mOrigem; }
   public void setOrigem(Origem origem) { mOrigem = origem; }

   public String getUsuario() { return mUsuario; }
   public void setUsuario(String usuario) { mUsuario = usuario; }

   public String getSenha() { return mSenha; }
   public void setSenha(String senha) { mSenha = senha; }

   public Integer getClienteId() { return mClienteId; }
   public void setClienteId(Integer clienteId) { mClienteId = clienteId; }
}
