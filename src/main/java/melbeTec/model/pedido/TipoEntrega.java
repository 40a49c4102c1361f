/*
 * Maps a sys_controle_entrega_tipo row, holding its id and description in TrackableFields that the
 * ORM reads through the annotated column names.
 */
package melbeTec.model.pedido;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Tipo de entrega do pedido.
 */
@ORMTable(TableName = "sys_controle_entrega_tipo")
public class TipoEntrega extends BaseCadastro
{
   /**
    * Starts at 0 until a row is loaded or an id is set.
    */
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "descricao", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Descricao = new TrackableField<>(null);

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public String getDescricao() { return Descricao.get(); }
   public void setDescricao(String value) { Descricao.set(value); }
}
