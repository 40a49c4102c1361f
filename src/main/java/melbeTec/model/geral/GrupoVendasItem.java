/*
 * Maps one row of cadastro_grupo_venda_item, pairing a cadastro key with a cadastro_grupo_venda
 * key. The two setters turn 0 into null, so either key can be left unset.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Um grupo de vendas de um cliente: uma linha por grupo escolhido.
 */
@ORMTable(TableName = "cadastro_grupo_venda_item")
public class GrupoVendasItem extends BaseCadastro
{
   /**
    * Primary key, which is 0 on a new object.
    */
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   /**
    * Both keys are ForeignKey columns that start null.
    */
   @ORMField(FieldName = "fk_cadastro", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Fk_cadastro = new TrackableField<>(null);

   @ORMField(FieldName = "fk_cadastro_grupo_venda", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> fk_cadastro_grupo_venda = new TrackableField<>(null);

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public Integer getFk_cadastroInteger() { return Fk_cadastro.get(); }
   /**
    * setFk_cadastroInteger(0) and setFk_cadastroInteger(null) both store null, and 12 stores 12.
    * The grupo venda setter follows the same rule.
    */
   public void setFk_cadastroInteger(Integer value) { Fk_cadastro.set(value == null || value == 0 ? null : value); }

   public Integer getfk_cadastro_grupo_vendaInteger() { return fk_cadastro_grupo_venda.get(); }
   public void setfk_cadastro_grupo_vendaInteger(Integer value) { fk_cadastro_grupo_venda.set(value == null || value == 0 ? null : value); }
}
