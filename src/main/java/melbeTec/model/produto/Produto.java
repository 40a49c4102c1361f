/*
 * Maps a produto row, holding each column in a TrackableField keyed by its annotated name. The
 * conversion factor is stored raw together with its operation. getFatorConversao turns the pair
 * into how many first units make up one second unit, and getProdutoUnidade2 resolves the second
 * unit's id through ProdutoUnidade.carregar. Status and factor type are persisted as enum
 * ordinals.
 */
package melbeTec.model.produto;

import bindroid.trackable.TrackableField;

import br.com.futura.lib.tipo.TiposCadastro.CadastroStatus;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Cadastro do produto, com a segunda unidade e o fator que a converte na primeira, os limites de desconto e as travas de venda.
 */
@ORMTable(TableName = "produto")
public class Produto extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "descricao", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Descricao = new TrackableField<>(null);

   @ORMField(FieldName = "referencia", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Referencia = new TrackableField<>(null);

   /**
    * Id of the product's main unit in produto_unidade.
    */
   @ORMField(FieldName = "fk_produto_unidade", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> ProdutoUnidadeId = new TrackableField<>(null);

   /**
    * Null or 0 when the product has no second unit.
    */
   @ORMField(FieldName = "fk_produto_unidade2", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> ProdutoUnidade2Id = new TrackableField<>(null);

   /**
    * The factor exactly as stored; callers that need the effective quantity should use
    * getFatorConversao, which also applies the operation.
    */
   @ORMField(FieldName = "fator_conversao", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> FatorConvesaoSemCalculo = new TrackableField<>(0F);

   /**
    * Decides whether the raw factor is applied as-is or inverted; new records multiply.
    */
   @ORMField(FieldName = "fator_conversao_tipo", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<TipoFatorConversao> FatorConversaoTipo = new TrackableField<>(TipoFatorConversao.MULTIPLICACAO);

   /**
    * The discount and sale limits below all start at 0 until a row is loaded.
    */
   @ORMField(FieldName = "desconto_maximo", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> DescontoMaximo = new TrackableField<>(0F);

   @ORMField(FieldName = "desconto_flex_maximo", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> DescontoFlexMaximo = new TrackableField<>(0F);

   @ORMField(FieldName = "quantidade_maxima_venda", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> QuantidadeMaximaVenda = new TrackableField<>(0F);

   @ORMField(FieldName = "quantidade_minima_venda", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> QuantidadeMinimaVenda = new TrackableField<>(0F);

   @ORMField(FieldName = "valor_minimo_venda", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> ValorMinimoVenda = new TrackableField<>(0F);

   /**
    * Stored as the CadastroStatus ordinal; new records are active.
    */
   @ORMField(FieldName = "status", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<CadastroStatus> Status = new TrackableField<>(CadastroStatus.ATIVO);

   /** Como o fator leva a segunda unidade a primeira: uma caixa de 12 e MULTIPLICACAO por 12. */
   public enum TipoFatorConversao
   {
      /**
       * Persisted as 0 MULTIPLICACAO, 1 DIVISAO; ProdutoConversao reuses this enum for its own
       * operation column.
       */
      MULTIPLICACAO, DIVISAO
   }

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public String getDescricao() { return Descricao.get(); }
   public void setDescricao(String value) { Descricao.set(value); }

   public String getReferencia() { return Referencia.get(); }
   public void setReferencia(String value) { Referencia.set(value); }

   public Integer getProdutoUnidadeId() { return ProdutoUnidadeId.get(); }
   public void setProdutoUnidadeId(Integer value) { ProdutoUnidadeId.set(value); }

   public Integer getProdutoUnidade2Id() { return ProdutoUnidade2Id.get(); }
   public void setProdutoUnidade2Id(Integer value) { ProdutoUnidade2Id.set(value); }

   public Float getFatorConvesaoSemCalculo() { return FatorConvesaoSemCalculo.get(); }
   public void setFatorConvesaoSemCalculo(Float value) { FatorConvesaoSemCalculo.set(value); }

   public TipoFatorConversao getFatorConversaoTipo() { return FatorConversaoTipo.get(); }
   public void setFatorConversaoTipo(TipoFatorConversao value) { FatorConversaoTipo.set(value); }
   public Integer getFatorConversaoTipoInteger() { return FatorConversaoTipo.get().ordinal(); }
   /**
    * A stored number outside 0..1 throws ArrayIndexOutOfBoundsException.
    */
   public void setFatorConversaoTipoInteger(Integer value) { FatorConversaoTipo.set(TipoFatorConversao.values()[value]); }

   public Float getDescontoMaximo() { return DescontoMaximo.get(); }
   public void setDescontoMaximo(Float value) { DescontoMaximo.set(value); }

   public Float getDescontoFlexMaximo() { return DescontoFlexMaximo.get(); }
   public void setDescontoFlexMaximo(Float value) { DescontoFlexMaximo.set(value); }

   public Float getQuantidadeMaximaVenda() { return QuantidadeMaximaVenda.get(); }
   public void setQuantidadeMaximaVenda(Float value) { QuantidadeMaximaVenda.set(value); }

   public Float getQuantidadeMinimaVenda() { return QuantidadeMinimaVenda.get(); }
   public void setQuantidadeMinimaVenda(Float value) { QuantidadeMinimaVenda.set(value); }

   public Float getValorMinimoVenda() { return ValorMinimoVenda.get(); }
   public void setValorMinimoVenda(Float value) { ValorMinimoVenda.set(value); }

   public CadastroStatus getStatus() { return Status.get(); }
   public void setStatus(CadastroStatus value) { Status.set(value); }
   public Integer getStatusInteger() { return Status.get().ordinal(); }
   public void setStatusInteger(Integer value) { Status.set(CadastroStatus.values()[value]); }

   /** Quantas unidades da primeira cabem numa da segunda: o fator, ou o seu inverso na divisao. */
   public Float getFatorConversao()
   {
      // A zero factor means no conversion and returns 0, which also keeps DIVISAO from computing
      // 1/0.
      if (getFatorConvesaoSemCalculo() == 0)
         return 0F;
      // Factor 12 with MULTIPLICACAO gives 12; factor 4 with DIVISAO gives 1/4 = 0.25.
      return getFatorConversaoTipo() == TipoFatorConversao.MULTIPLICACAO ? getFatorConvesaoSemCalculo() : 1 / getFatorConvesaoSemCalculo();
   }

   /** A segunda unidade do produto; null quando ele nao tem. */
   public ProdutoUnidade getProdutoUnidade2()
   {
      // Returns null for a null or 0 id or a missing row; a load failure surfaces as the
      // RuntimeException thrown by carregar.
      return ProdutoUnidade.carregar(getProdutoUnidade2Id());
   }
}
