package futura.android.basedados.br.createdb;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Descricao de uma base de dados: nome, versao, scripts de criacao e de atualizacao e as tabelas
 * que geram log de replicacao.
 */
public interface BaseDadosConstantes
{
   String getBdNome();

   String[] getCriacaoTabelas();

   String[] getDeleteTabelas();

   boolean isTabelasLog(String tablename);

   /** Scripts por versao: a chave e a versao a que os scripts levam a base. */
   HashMap<Integer, ArrayList<String>> getScriptsUpdate();

   HashMap<String, ArrayList<String>> getMestreDetalhe();

   String[] TabelasAReceber();

   String[] TabelasAImportar();

   int getBdVersao();

   String getDbSufix();

   int getErroComando();

   void setBdSufix(String sufix);
}
