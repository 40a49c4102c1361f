/*
 * Maps one row of the terminal table to an entity: each ORMField annotation binds a column to a
 * TrackableField, and the getters and setters read and write the values held in those fields.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Terminal de caixa do aparelho: o codigo que o identifica na empresa.
 */
@ORMTable(TableName = "terminal")
public class Terminal extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "fk_empresa", ForeignKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Fk_empresa = new TrackableField<>(null);

   @ORMField(FieldName = "cod_terminal", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> CodTerminal = new TrackableField<>(null);

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public Integer getFk_empresaInteger() { return Fk_empresa.get(); }
   /**
    * Null and zero are both stored as null, so a zero never reaches the fk_empresa foreign key;
    * for example, setFk_empresaInteger(0) followed by getFk_empresaInteger() returns null.
    */
   public void setFk_empresaInteger(Integer value) { Fk_empresa.set(value == null || value == 0 ? null : value); }

   public Integer getCodTerminal() { return CodTerminal.get(); }
   public void setCodTerminal(Integer value) { CodTerminal.set(value); }
}
