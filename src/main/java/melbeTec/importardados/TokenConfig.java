/*
 * Holds a token's replication server settings and carries them between components as a Parcelable:
 * remote and local address and port, user and password, optional local authentication, preferred
 * server and client id. writeToParcel and the Parcel constructor handle the thirteen fields in one
 * fixed order, which is what lets CREATOR rebuild an equal object. ImportarDados.salvarConfig then
 * copies every field but the token into Parametros.
 */
package melbeTec.importardados;

import android.os.Parcel;
import android.os.Parcelable;

import futura.android.replicador.br.controle.ReplicadorConfig;

/**
 * The replication server a token points at (GetTokenConfig), kept in the parametros row by
 * ImportarDados.salvarConfig once its data is imported.
 */
public class TokenConfig implements Parcelable
{
   private String mToken;
   private String mIpRemoto;
   private String mIpLocal;
   private int mPortaRemoto;
   private int mPortaLocal;
   private String mUsuario;
   private String mSenha;
   private boolean mUsaAutenticacaoLocal;
   private String mUsuarioLocal;
   private String mSenhaLocal;
   /**
    * Defaults to SOMENTE_REMOTO, the same default as Parametros.Servidor_Preferencial, so a token
    * left unset keeps that parameter at its starting value.
    */
   private ReplicadorConfig.ServidorPreferencial mServidorPreferencial = ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO;
   private int mIdCliente;
   private boolean mUsaConfigServidor;

   public TokenConfig()
   {
   }

   /**
    * Must read in exactly the order writeToParcel writes. Swapping two reads of the same type
    * would silently move values between fields, for example the remote and local ports.
    */
   protected TokenConfig(Parcel in)
   {
      mToken = in.readString();
      mIpRemoto = in.readString();
      mIpLocal = in.readString();
      mPortaRemoto = in.readInt();
      mPortaLocal = in.readInt();
      mUsuario = in.readString();
      mSenha = in.readString();
      // Booleans travel as ints: 1 is true, and any other value is false.
      mUsaAutenticacaoLocal = in.readInt() == 1;
      mUsuarioLocal = in.readString();
      mSenhaLocal = in.readString();
      // The enum travels as its ordinal, so both sides need the same
      // ReplicadorConfig.ServidorPreferencial constant order. An ordinal outside values() throws
      // ArrayIndexOutOfBoundsException.
      mServidorPreferencial = ReplicadorConfig.ServidorPreferencial.values()[in.readInt()];
      mIdCliente = in.readInt();
      mUsaConfigServidor = in.readInt() == 1;
   }

   /**
    * Parcel.readParcelable uses this, as ImportarDadosConfig's Parcel constructor does, to rebuild
    * the token config after transport.
    */
   public static final Creator<TokenConfig> CREATOR = new Creator<TokenConfig>()
   {
      @Override
      public TokenConfig createFromParcel(Parcel in)
      {
         return new TokenConfig(in);
      }

      @Override
      public TokenConfig[] newArray(int size)
      {
         return new TokenConfig[size];
      }
   };

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Writes the two booleans as ints (1/0) and the enum as its ordinal, mirroring the Parcel
    * constructor field for field.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeString(mToken);
      dest.writeString(mIpRemoto);
      dest.writeString(mIpLocal);
      dest.writeInt(mPortaRemoto);
      dest.writeInt(mPortaLocal);
      dest.writeString(mUsuario);
      dest.writeString(mSenha);
      dest.writeInt(mUsaAutenticacaoLocal ? 1 : 0);
      dest.writeString(mUsuarioLocal);
      dest.writeString(mSenhaLocal);
      // Calls ordinal() on the field, so it must be non-null when written.
      dest.writeInt(mServidorPreferencial.ordinal());
      dest.writeInt(mIdCliente);
      dest.writeInt(mUsaConfigServidor ? 1 : 0);
   }

   public String getToken() { return mToken; }
   public void setToken(String token) { mToken = token; }
   public String getIpRemoto() { return mIpRemoto; }
   public void setIpRemoto(String ipRemoto) { mIpRemoto = ipRemoto; }
   public String getIpLocal() { return mIpLocal; }
   public void setIpLocal(String ipLocal) { mIpLocal = ipLocal; }
   public int getPortaRemoto() { return mPortaRemoto; }
   public void setPortaRemoto(int portaRemoto) { mPortaRemoto = portaRemoto; }
   public int getPortaLocal() { return mPortaLocal; }
   public void setPortaLocal(int portaLocal) { mPortaLocal = portaLocal; }
   public String getUsuario() { return mUsuario; }
   public void setUsuario(String usuario) { mUsuario = usuario; }
   public String getSenha() { return mSenha; }
   public void setSenha(String senha) { mSenha = senha; }
   public boolean isUsaAutenticacaoLocal() { return mUsaAutenticacaoLocal; }
   public void setUsaAutenticacaoLocal(boolean usaAutenticacaoLocal) { mUsaAutenticacaoLocal = usaAutenticacaoLocal; }
   public String getUsuarioLocal() { return mUsuarioLocal; }
   public void setUsuarioLocal(String usuarioLocal) { mUsuarioLocal = usuarioLocal; }
   public String getSenhaLocal() { return mSenhaLocal; }
   public void setSenhaLocal(String senhaLocal) { mSenhaLocal = senhaLocal; }
   public ReplicadorConfig.ServidorPreferencial getServidorPreferencial() { return mServidorPreferencial; }
   public void setServidorPreferencial(ReplicadorConfig.ServidorPreferencial servidorPreferencial) { mServidorPreferencial = servidorPreferencial; }
   public int getIdCliente() { return mIdCliente; }
   public void setIdCliente(int idCliente) { mIdCliente = idCliente; }
   public boolean isUsaConfigServidor() { return mUsaConfigServidor; }
   public void setUsaConfigServidor(boolean usaConfigServidor) { mUsaConfigServidor = usaConfigServidor; }
}
