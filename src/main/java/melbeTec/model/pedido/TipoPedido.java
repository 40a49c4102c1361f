/*
 * Maps a tipo_pedido row: its id, description, kind of order, and the observation text tied to
 * that kind. The kind is persisted as the ordinal of TipoPedidoTipo, and the Integer accessors
 * convert in both directions.
 */
package melbeTec.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.futura.lib.tipo.TiposPedido.TipoPedidoTipo;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Tipo do pedido (venda, orcamento ...), com a observacao que ele poe no pedido.
 */
@ORMTable(TableName = "tipo_pedido")
public class TipoPedido extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "descricao", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Descricao = new TrackableField<>(null);

   /**
    * A new record is a sale (VENDA) until loaded.
    */
   @ORMField(FieldName = "tipo", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<TipoPedidoTipo> Tipo = new TrackableField<>(TipoPedidoTipo.VENDA);

   /**
    * Case-sensitive text that stays null until loaded.
    */
   @ORMField(FieldName = "observacao_tablet", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> ObservacaoTablet = new TrackableField<>(null);

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public String getDescricao() { return Descricao.get(); }
   public void setDescricao(String value) { Descricao.set(value); }

   public TipoPedidoTipo getTipo() { return Tipo.get(); }
   public void setTipo(TipoPedidoTipo value) { Tipo.set(value); }
   public Integer getTipoInteger() { return Tipo.get().ordinal(); }
   /**
    * Indexes values() directly, so the stored number must fall inside TipoPedidoTipo's range.
    */
   public void setTipoInteger(Integer value) { Tipo.set(TipoPedidoTipo.values()[value]); }

   public String getObservacaoTablet() { return ObservacaoTablet.get(); }
   public void setObservacaoTablet(String value) { ObservacaoTablet.set(value); }
}
