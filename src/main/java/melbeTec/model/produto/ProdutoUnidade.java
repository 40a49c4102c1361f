/*
 * Maps a produto_unidade row, holding its id, abbreviation and description. The static carregar
 * loads one unit by id for Produto and ProdutoConversao, returns null when there is nothing to
 * load, and rethrows load errors unchecked.
 */
package melbeTec.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Unidade de medida de produto (UN, CX, KG ...).
 */
@ORMTable(TableName = "produto_unidade")
public class ProdutoUnidade extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "sigla", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Sigla = new TrackableField<>("");

   @ORMField(FieldName = "descricao", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Descricao = new TrackableField<>(null);

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public String getSigla() { return Sigla.get(); }
   public void setSigla(String value) { Sigla.set(value); }

   public String getDescricao() { return Descricao.get(); }
   public void setDescricao(String value) { Descricao.set(value); }

   /** A unidade do id; null sem id ou sem unidade. */
   public static ProdutoUnidade carregar(Integer id)
   {
      // A fresh instance per call, so units returned by earlier calls are never reused or
      // overwritten.
      ProdutoUnidade unidade = new ProdutoUnidade();
      try
      {
         // The null and 0 checks short-circuit, so no query runs without a real id; a false result
         // from LoadDB also gives null.
         return id != null && id != 0 && unidade.LoadDB(id) ? unidade : null;
      }
      catch (Exception e)
      {
         // The message and cause are kept, and callers such as getProdutoUnidade2 need no throws
         // clause.
         throw new RuntimeException(e.getMessage(), e);
      }
   }
}
