package melbeTec.config.promocao;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;
import melbeTec.model.geral.ParametrosTipos;

/**
 * Desconto automatico da venda: acima de uma quantidade de um produto (ou de qualquer um), um percentual de desconto; ou, com uma variedade de produtos no pedido, uma tabela de preco.
 */
@ORMTable(TableName = "pedido_desconto")
public class PedidoDesconto extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "descricao", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Descricao = new TrackableField<>(null);

   @ORMField(FieldName = "tipo", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<ParametrosTipos.PedidoDescontoTipo> Tipo = new TrackableField<>(ParametrosTipos.PedidoDescontoTipo.AcimaXDescontoY);

   @ORMField(FieldName = "fk_produto", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> ProdutoId = new TrackableField<>(null);

   @ORMField(FieldName = "quantidade", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> Quantidade = new TrackableField<>(0F);

   @ORMField(FieldName = "desconto_percentual", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> DescontoPercentual = new TrackableField<>(0F);

   @ORMField(FieldName = "fk_tabela_preco", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> TabelaPreco = new TrackableField<>(null);

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public String getDescricao() { return Descricao.get(); }
   public void setDescricao(String value) { Descricao.set(value); }

   public ParametrosTipos.PedidoDescontoTipo getTipo() { return Tipo.get(); }
   public void setTipo(ParametrosTipos.PedidoDescontoTipo value) { Tipo.set(value); }
   public Integer getTipoInteger() { return Tipo.get().ordinal(); }
   public void setTipoInteger(Integer value) { Tipo.set(ParametrosTipos.PedidoDescontoTipo.values()[value]); }

   public Integer getProdutoId() { return ProdutoId.get(); }
   public void setProdutoId(Integer value) { ProdutoId.set(value); }

   public Float getQuantidade() { return Quantidade.get(); }
   public void setQuantidade(Float value) { Quantidade.set(value); }

   public Float getDescontoPercentual() { return DescontoPercentual.get(); }
   public void setDescontoPercentual(Float value) { DescontoPercentual.set(value); }

   public Integer getTabelaPreco() { return TabelaPreco.get(); }
   public void setTabelaPreco(Integer value) { TabelaPreco.set(value); }

   public String getTipoToString()
   {
      return getDescricao();
   }
}
