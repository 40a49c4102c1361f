/*
 * Maps a row of the caixa table. It holds keys to empresa, terminal and the opening and closing
 * users, the opening and closing timestamps and an integration code. Each key setter turns 0 into
 * null, so 0 means no link. The class also keeps an in-memory list of CaixaItem objects, which has
 * no @ORMField and so is not a column of this row.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import java.util.ArrayList;
import melbeTec.model.pedido.CaixaItem;

/**
 * Caixa de um terminal: abertura e fechamento (usuario e hora) e os seus lancamentos, gravados juntos pelo CaixaDB.
 */
@ORMTable(TableName = "caixa")
public class Caixa extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   /**
    * ForeignKey = true marks the key columns, and each one starts null.
    */
   @ORMField(FieldName = "fk_empresa", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Empresa = new TrackableField<>(null);

   @ORMField(FieldName = "fk_terminal", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Terminal = new TrackableField<>(null);

   @ORMField(FieldName = "fk_abertura_usuario", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> UsuarioAbertura = new TrackableField<>(null);

   @ORMField(FieldName = "abertura_data_hora", Tipo = BaseDadosFieldTipo.DATETIME)
   TrackableField<java.util.Date> Data_hora_abertura = new TrackableField<>(null);

   @ORMField(FieldName = "fk_fechamento_usuario", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> UsuarioFechamento = new TrackableField<>(null);

   @ORMField(FieldName = "fechamento_data_hora", Tipo = BaseDadosFieldTipo.DATETIME)
   TrackableField<java.util.Date> Data_hora_fechamento = new TrackableField<>(null);

   /**
    * codigo_integracao is flagged CodigoIntegracao = true for the ORM and starts null.
    */
   @ORMField(CodigoIntegracao = true, FieldName = "codigo_integracao", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Codigo_integracao = new TrackableField<>(null);

   /**
    * Final, so the same list object lasts for the caixa's life. Items get in through addCaixaItem
    * or through the list that getCaixaItens returns.
    */
   private final ArrayList<CaixaItem> mCaixaItens = new ArrayList<>();

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public Integer getEmpresaInteger() { return Empresa.get(); }
   /**
    * 0 and null both store null, and 7 stores 7. The same rule holds for the terminal key and both
    * user keys.
    */
   public void setEmpresaInteger(Integer value) { Empresa.set(value == null || value == 0 ? null : value); }

   public Integer getTerminalInteger() { return Terminal.get(); }
   public void setTerminalInteger(Integer value) { Terminal.set(value == null || value == 0 ? null : value); }

   public Integer getUsuarioAberturaInteger() { return UsuarioAbertura.get(); }
   public void setUsuarioAberturaInteger(Integer value) { UsuarioAbertura.set(value == null || value == 0 ? null : value); }

   public java.util.Date getData_hora_abertura() { return Data_hora_abertura.get(); }
   public void setData_hora_abertura(java.util.Date value) { Data_hora_abertura.set(value); }

   public Integer getUsuarioFechamentoInteger() { return UsuarioFechamento.get(); }
   public void setUsuarioFechamentoInteger(Integer value) { UsuarioFechamento.set(value == null || value == 0 ? null : value); }

   public java.util.Date getData_hora_fechamento() { return Data_hora_fechamento.get(); }
   public void setData_hora_fechamento(java.util.Date value) { Data_hora_fechamento.set(value); }

   public String getCodigo_integracao() { return Codigo_integracao.get(); }
   public void setCodigo_integracao(String value) { Codigo_integracao.set(value); }

   /** Lancamentos ainda nao gravados, que o CaixaDB grava com o caixa. */
   public void addCaixaItem(CaixaItem item)
   {
      // Appends without checking for null or duplicates, so the same item added twice appears
      // twice.
      mCaixaItens.add(item);
   }

   public ArrayList<CaixaItem> getCaixaItens()
   {
      // Returns the live list, not a copy, so changes the caller makes change this caixa's items.
      return mCaixaItens;
   }
}
