package melbeTec.importardados;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How an app imports its data: where from (Origem), the zip's path or share (with its domain),
 * the replication user and password, the client id and the token's server settings.
 */
public class ImportarDadosConfig implements Parcelable
{
   /** Where the data comes from. */
   public enum Origem
   {
      TOKEN_DADOS, TOKEN_IMAGENS, TOKEN_IMAGENS_ONLINE, DISPOSITIVO, REDE_LOCAL
   }

   /** The kind of app importing. */
   public enum Sistema
   {
      FUTURA_MOBILE
   }

   /** A share on the local network unless told otherwise (the manual setup's network import sets none). */
   private Origem mOrigem = Origem.REDE_LOCAL;
   private String mUsuario;
   private String mSenha;
   private Integer mClienteId;
   private String mUrl;
   private String mDominio;
   private final Sistema mSistema = Sistema.FUTURA_MOBILE;
   private TokenConfig mTokenConfig = new TokenConfig();

   public ImportarDadosConfig()
   {
   }

   protected ImportarDadosConfig(Parcel in)
   {
      int origem = in.readInt();
      mOrigem = origem < 0 ? null : Origem.values()[origem];
      mUsuario = in.readString();
      mSenha = in.readString();
      mClienteId = (Integer) in.readValue(Integer.class.getClassLoader());
      mUrl = in.readString();
      mDominio = in.readString();
      mTokenConfig = in.readParcelable(TokenConfig.class.getClassLoader());
   }

   public static final Creator<ImportarDadosConfig> CREATOR = new Creator<ImportarDadosConfig>()
   {
      @Override
      public ImportarDadosConfig createFromParcel(Parcel in)
      {
         return new ImportarDadosConfig(in);
      }

      @Override
      public ImportarDadosConfig[] newArray(int size)
      {
         return new ImportarDadosConfig[size];
      }
   };

   @Override
   public int describeContents()
   {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeInt(mOrigem == null ? -1 : mOrigem.ordinal());
      dest.writeString(mUsuario);
      dest.writeString(mSenha);
      dest.writeValue(mClienteId);
      dest.writeString(mUrl);
      dest.writeString(mDominio);
      dest.writeParcelable(mTokenConfig, flags);
   }

   public Origem getOrigem() { return mOrigem; }
   public void setOrigem(Origem origem) { mOrigem = origem; }

   public String getUsuario() { return mUsuario; }
   public void setUsuario(String usuario) { mUsuario = usuario; }

   public String getSenha() { return mSenha; }
   public void setSenha(String senha) { mSenha = senha; }

   public Integer getClienteId() { return mClienteId; }
   public void setClienteId(Integer clienteId) { mClienteId = clienteId; }

   public String getUrl() { return mUrl; }
   public void setUrl(String url) { mUrl = url; }

   public String getDominio() { return mDominio; }
   public void setDominio(String dominio) { mDominio = dominio; }

   public Sistema getSistema() { return mSistema; }

   public TokenConfig getTokenConfig() { return mTokenConfig; }
}
