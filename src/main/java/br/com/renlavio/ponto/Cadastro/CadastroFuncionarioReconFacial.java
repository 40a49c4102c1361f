/*
 * ORM entity for the table cadastro_func_recon_facial, where each row holds one face-data string
 * linked to an employee row through fk_cadastro. Every column is a TrackableField, and the
 * accessors read or write it. The Integer accessors for the employee convert between the linked
 * CadastroPontoFuncionario object and its id.
 */
package br.com.renlavio.ponto.Cadastro;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

@ORMTable(TableName = "cadastro_func_recon_facial")
public class CadastroFuncionarioReconFacial extends BaseCadastro
{
    @ORMField(FieldName = "_id", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, PrimaryKey = true)
    TrackableField<Integer> Id = new TrackableField<>(0);

    /**
     * Defaults to an empty string; the column allows up to 10000 characters.
     */
    @ORMField(FieldName = "dados_rosto", Tipo = ORMField.BaseDadosFieldTipo.STRING, Tamanho = 10000)
    TrackableField<String> DadosRosto = new TrackableField<>("");

    /**
     * Starts as a new, unsaved employee object, so setFuncionarioInteger has an instance to load
     * into unless setFuncionario(null) replaced it.
     */
    @ORMField(FieldName = "fk_cadastro", Tipo = ORMField.BaseDadosFieldTipo.INTEGER, ForeignKey = true)
    TrackableField<CadastroPontoFuncionario> Funcionario = new TrackableField<>(new CadastroPontoFuncionario());

    @ORMField(FieldName = "log", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    TrackableField<Integer> log = new TrackableField<>(null);

    public int getId() {
        return Id.get();
    }
    public void setId(int id) { Id.set(id); }

    public String getDadosRosto() {
        return DadosRosto.get();
    }
    public void setDadosRosto(String dadosRosto) { DadosRosto.set(dadosRosto); }

    public Integer getLog() {return log.get();}
    public void setLog(Integer log){this.log.set(log);}

    public CadastroPontoFuncionario getFuncionario()
    {
        return Funcionario.get();
    }

    public void setFuncionario(CadastroPontoFuncionario funcionario)
    {
        Funcionario.set(funcionario);
    }

    /**
     * Returns null both when no employee is set and when its id is 0. A freshly built instance
     * therefore yields null, because the employee's Id default is 0.
     */
    public Integer getFuncionarioInteger()
    {
        if (Funcionario.get() == null || Funcionario.get().getId() == 0)
            return null;

        return Funcionario.get().getId();
    }

    /**
     * Loads the row into the current employee object in place, so anyone holding the reference
     * from getFuncionario sees the new data. If LoadDB reports false, an exception is thrown.
     */
    public void setFuncionarioInteger(Integer funcionarioID) throws Exception
    {
        if (!Funcionario.get().LoadDB(funcionarioID))
            throw new Exception("Funcionário não encontrado");
    }

}
