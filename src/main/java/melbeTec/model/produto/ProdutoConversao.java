/*
 * Maps a produto_conversao row: an additional sale unit of a product, the factor relating it to
 * the product's unit, and the operation that applies the factor. getFatorConversao resolves factor
 * and operation exactly as Produto does for its second unit, and getProdutoUnidade loads the unit
 * through ProdutoUnidade.carregar.
 */
package melbeTec.model.produto;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Outra unidade de venda do produto, com o fator que a converte na unidade do produto.
 */
@ORMTable(TableName = "produto_conversao")
public class ProdutoConversao extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   /**
    * The product this conversion belongs to.
    */
   @ORMField(FieldName = "fk_produto", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> ProdutoId = new TrackableField<>(null);

   /**
    * Id of the alternative unit in produto_unidade.
    */
   @ORMField(FieldName = "fk_produto_unidade", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Unidade = new TrackableField<>(null);

   @ORMField(FieldName = "fator", Tipo = BaseDadosFieldTipo.FLOAT)
   TrackableField<Float> Fator = new TrackableField<>(0F);

   /**
    * Uses Produto's enum, so the stored ordinal means 0 multiply and 1 divide here as well.
    */
   @ORMField(FieldName = "operacao", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<Produto.TipoFatorConversao> Operacao = new TrackableField<>(Produto.TipoFatorConversao.MULTIPLICACAO);

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public Integer getProdutoId() { return ProdutoId.get(); }
   public void setProdutoId(Integer value) { ProdutoId.set(value); }

   public Integer getUnidade() { return Unidade.get(); }
   public void setUnidade(Integer value) { Unidade.set(value); }

   public Float getFator() { return Fator.get(); }
   public void setFator(Float value) { Fator.set(value); }

   public Produto.TipoFatorConversao getOperacao() { return Operacao.get(); }
   public void setOperacao(Produto.TipoFatorConversao value) { Operacao.set(value); }
   public Integer getOperacaoInteger() { return Operacao.get().ordinal(); }
   public void setOperacaoInteger(Integer value) { Operacao.set(Produto.TipoFatorConversao.values()[value]); }

   /** Quantas unidades do produto cabem numa desta: o fator, ou o seu inverso na divisao. */
   public Float getFatorConversao()
   {
      // A zero factor returns 0 instead of dividing by zero.
      if (getFator() == 0)
         return 0F;
      // Factor 6 with MULTIPLICACAO gives 6; with DIVISAO it gives 1/6 ≈ 0.1667.
      return getOperacao() == Produto.TipoFatorConversao.MULTIPLICACAO ? getFator() : 1 / getFator();
   }

   public ProdutoUnidade getProdutoUnidade()
   {
      ProdutoUnidade unidade = ProdutoUnidade.carregar(getUnidade());
      // When no unit is found, an empty unit (id 0, blank sigla) is returned instead of null, so
      // callers can read the sigla without a null check.
      return unidade == null ? new ProdutoUnidade() : unidade;
   }
}
