package melbeTec.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;

/**
 * Produto consultado pela venda: o cadastro com as siglas das unidades, o preco da tabela de preco e o codigo de barras.
 */
@ORMTable(TableName = "produto")
public class ProdutoLoockup extends Produto
{
   @ORMField(FieldName = "unidade_sigla", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> ProdutoUnidadeSigla = new TrackableField<>(null);

   @ORMField(FieldName = "unidade2_sigla", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> ProdutoUnidade2Sigla = new TrackableField<>(null);

   @ORMField(FieldName = "valor_venda", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> ValorVenda = new TrackableField<>(0F);

   @ORMField(FieldName = "fk_codigo_barra", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> CodigoBarraID = new TrackableField<>(null);

   @ORMField(FieldName = "codigo_barra", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> CodigoBarra = new TrackableField<>(null);

   public String getProdutoUnidadeSigla() { return ProdutoUnidadeSigla.get(); }
   public void setProdutoUnidadeSigla(String value) { ProdutoUnidadeSigla.set(value); }

   public String getProdutoUnidade2Sigla() { return ProdutoUnidade2Sigla.get(); }
   public void setProdutoUnidade2Sigla(String value) { ProdutoUnidade2Sigla.set(value); }

   public Float getValorVenda() { return ValorVenda.get(); }
   public void setValorVenda(Float value) { ValorVenda.set(value); }

   public Integer getCodigoBarraID() { return CodigoBarraID.get(); }
   public void setCodigoBarraID(Integer value) { CodigoBarraID.set(value); }

   public String getCodigoBarra() { return CodigoBarra.get(); }
   public void setCodigoBarra(String value) { CodigoBarra.set(value); }

   private static final String SQL_PRODUTO = "select p.*, u.sigla as unidade_sigla, u2.sigla as unidade2_sigla, pp.valor as valor_venda,"
         + " cb._id as fk_codigo_barra, cb.codigo_barra from produto p"
         + " left join produto_unidade u on u._id = p.fk_produto_unidade"
         + " left join produto_unidade u2 on u2._id = p.fk_produto_unidade2"
         + " left join produto_preco pp on pp.fk_produto = p._id and pp.fk_tabela_preco = ?"
         + " left join produto_codigo_barra cb on cb.fk_produto = p._id"
         + " where p.status = 0 and ";

   /**
    * Carrega o produto ativo pelo primeiro dos criterios informados: id, codigo de barras,
    * referencia ou id do codigo de barras; o valor de venda e o da tabela de preco. False quando
    * nao ha produto.
    */
   public boolean CarregarProduto(Integer id, String codigoBarra, String referencia, Integer tabelaPreco, Integer codigoBarraId,
         BaseCadastroState state) throws Exception
   {
      String tabela = String.valueOf(tabelaPreco);
      if (id != null)
         return LoadDB(SQL_PRODUTO + "p._id = ?", new String[]{tabela, id.toString()});
      if (codigoBarra != null)
         return LoadDB(SQL_PRODUTO + "cb.codigo_barra = ?", new String[]{tabela, codigoBarra.trim()});
      if (referencia != null)
         return LoadDB(SQL_PRODUTO + "upper(p.referencia) = upper(?)", new String[]{tabela, referencia.trim()});
      return LoadDB(SQL_PRODUTO + "cb._id = ?", new String[]{tabela, String.valueOf(codigoBarraId)});
   }

   /** O peso lido de uma etiqueta de balanca; esta consulta nao le etiquetas de balanca. */
   public Float getPesoBalanca()
   {
      return null;
   }
}
