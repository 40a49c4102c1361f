/*
 * Maps a caixa_item row, which is one register entry with its register, user, item kind, movement
 * direction, amount, note, payment type and timestamp. Each column is a TrackableField.
 * Foreign-key setters turn zero into null, and the enum columns are also exposed as ordinals
 * through the Integer accessors. A static lookup returns the id of the cash payment type.
 */
package melbeTec.model.pedido;

import bindroid.trackable.TrackableField;

import br.com.futura.lib.tipo.TiposCaixa;
import br.com.futura.lib.tipo.TiposComum;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Lancamento do caixa: um movimento de entrada ou saida, ou um recebimento, com a sua forma de pagamento.
 */
@ORMTable(TableName = "caixa_item")
public class CaixaItem extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "fk_caixa", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Caixa = new TrackableField<>(null);

   @ORMField(FieldName = "fk_usuario", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Usuario = new TrackableField<>(null);

   /**
    * A new item defaults to the MOVIMENTO kind.
    */
   @ORMField(FieldName = "tipo", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<TiposComum.TipoCaixaItem> CaixaItemTipo = new TrackableField<>(TiposComum.TipoCaixaItem.MOVIMENTO);

   /**
    * CaixaFechamento.confirmar reads this column as an integer and compares it to ENTRADA's
    * ordinal, so a new item counts as an entry unless its movement type is changed.
    */
   @ORMField(FieldName = "movimento_tipo", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<TiposCaixa.TipoMovimento> MovimentoTipo = new TrackableField<>(TiposCaixa.TipoMovimento.ENTRADA);

   @ORMField(FieldName = "valor", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> Valor = new TrackableField<>(0F);

   @ORMField(FieldName = "historico", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Historico = new TrackableField<>(null);

   @ORMField(FieldName = "fk_tipo_pagamento", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> TipoPagamento = new TrackableField<>(null);

   /**
    * The default timestamp is the moment the object is built, not the moment it is saved.
    */
   @ORMField(FieldName = "data_hora", Tipo = BaseDadosFieldTipo.DATETIME)
   TrackableField<java.util.Date> Data_hora = new TrackableField<>(new java.util.Date());

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public Integer getCaixaInteger() { return Caixa.get(); }
   /**
    * Zero and null both clear the register link; for example, setCaixaInteger(0) leaves
    * getCaixaInteger() returning null.
    */
   public void setCaixaInteger(Integer value) { Caixa.set(value == null || value == 0 ? null : value); }

   public Integer getUsuarioInteger() { return Usuario.get(); }
   /**
    * The same zero-to-null rule applies to the user link.
    */
   public void setUsuarioInteger(Integer value) { Usuario.set(value == null || value == 0 ? null : value); }

   public TiposComum.TipoCaixaItem getCaixaItemTipo() { return CaixaItemTipo.get(); }
   public void setCaixaItemTipo(TiposComum.TipoCaixaItem value) { CaixaItemTipo.set(value); }
   /**
    * Returns the kind's position in TipoCaixaItem, which is the integer form used by the setter
    * below.
    */
   public Integer getCaixaItemTipoInteger() { return CaixaItemTipo.get().ordinal(); }
   /**
    * Converts an ordinal back by indexing values(); a value outside 0 to values().length - 1
    * throws ArrayIndexOutOfBoundsException, and a null throws when it is unboxed.
    */
   public void setCaixaItemTipoInteger(Integer value) { CaixaItemTipo.set(TiposComum.TipoCaixaItem.values()[value]); }

   public TiposCaixa.TipoMovimento getMovimentoTipo() { return MovimentoTipo.get(); }
   public void setMovimentoTipo(TiposCaixa.TipoMovimento value) { MovimentoTipo.set(value); }
   public Integer getMovimentoTipoInteger() { return MovimentoTipo.get().ordinal(); }
   /**
    * Same ordinal conversion as setCaixaItemTipoInteger, applied to TipoMovimento, with the same
    * exceptions for out-of-range or null input.
    */
   public void setMovimentoTipoInteger(Integer value) { MovimentoTipo.set(TiposCaixa.TipoMovimento.values()[value]); }

   public Float getValor() { return Valor.get(); }
   public void setValor(Float value) { Valor.set(value); }

   public String getHistorico() { return Historico.get(); }
   public void setHistorico(String value) { Historico.set(value); }

   public Integer getTipoPagamentoInteger() { return TipoPagamento.get(); }
   /**
    * A payment type of zero is stored as null, like the other foreign keys.
    */
   public void setTipoPagamentoInteger(Integer value) { TipoPagamento.set(value == null || value == 0 ? null : value); }

   public java.util.Date getData_hora() { return Data_hora.get(); }
   public void setData_hora(java.util.Date value) { Data_hora.set(value); }

   /** O tipo de pagamento em dinheiro (tipo_pagamento.tipo DINHEIRO); null quando nao ha. */
   public static Integer getTipoPagamentoDinheiro() throws Exception
   {
      // The lookup key is DINHEIRO's ordinal passed as text, matched in the tipo column of
      // tipo_pagamento, with _id as the value read back.
      String id = BaseDados.getInstance().getLoockup(String.valueOf(TiposComum.TipoPgto.DINHEIRO.ordinal()), "tipo_pagamento", "tipo", "_id", null);
      // A null or empty lookup result becomes null; any other result is parsed, so a non-numeric
      // id throws NumberFormatException.
      return id == null || id.isEmpty() ? null : Integer.valueOf(id);
   }
}
