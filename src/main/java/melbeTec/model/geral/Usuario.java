/*
 * Maps a sys_usuario row to an entity holding the id, name and linked employee id, each kept in a
 * TrackableField that its ORMField annotation binds to a column.
 */
package melbeTec.model.geral;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Usuario do sistema; fk_funcionario liga o usuario ao seu cadastro de vendedor.
 */
@ORMTable(TableName = "sys_usuario")
public class Usuario extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   /**
    * The name column is marked CaseSensitive in the ORM mapping, unlike the numeric columns here.
    */
   @ORMField(FieldName = "nome", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Nome = new TrackableField<>(null);

   /**
    * Unlike the foreign keys in Terminal and CaixaItem, fk_funcionario is not flagged ForeignKey,
    * and its setter stores zero as given instead of turning it into null.
    */
   @ORMField(FieldName = "fk_funcionario", Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Fk_funcionario = new TrackableField<>(null);

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public String getNome() { return Nome.get(); }
   public void setNome(String value) { Nome.set(value); }

   public Integer getFk_funcionario() { return Fk_funcionario.get(); }
   public void setFk_funcionario(Integer value) { Fk_funcionario.set(value); }
}
