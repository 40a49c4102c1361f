/*
 * Maps a tabela_preco row: id, description and status, with the status persisted as the ordinal of
 * TabelaPrecoStatus and converted by the Integer accessors.
 */
package melbeTec.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Tabela de preco; os precos de cada produto ficam em produto_preco.
 */
@ORMTable(TableName = "tabela_preco")
public class TabelaPreco extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "descricao", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Descricao = new TrackableField<>(null);

   /**
    * A new price table starts active.
    */
   @ORMField(FieldName = "status", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<TabelaPrecoStatus> Status = new TrackableField<>(TabelaPrecoStatus.ATIVO);

   public enum TabelaPrecoStatus
   {
      /**
       * Persisted as 0 for ATIVO and 1 for INATIVO.
       */
      ATIVO, INATIVO
   }

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public String getDescricao() { return Descricao.get(); }
   public void setDescricao(String value) { Descricao.set(value); }

   public TabelaPrecoStatus getStatus() { return Status.get(); }
   public void setStatus(TabelaPrecoStatus value) { Status.set(value); }
   public Integer getStatusInteger() { return Status.get().ordinal(); }
   /**
    * Any stored number other than 0 or 1 throws ArrayIndexOutOfBoundsException.
    */
   public void setStatusInteger(Integer value) { Status.set(TabelaPrecoStatus.values()[value]); }
}
