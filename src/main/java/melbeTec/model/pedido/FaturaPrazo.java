/*
 * Maps a fatura_prazo row: id, description, status and account kind, each held in a TrackableField
 * that the ORM fills by the annotated column name. Both enums are persisted by ordinal, and the
 * Integer accessors convert with ordinal() and values()[n]. Reordering the enum constants
 * therefore changes the meaning of rows already stored.
 */
package melbeTec.model.pedido;

import bindroid.trackable.TrackableField;

import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMField.BaseDadosFieldTipo;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

/**
 * Prazo de pagamento (fatura a prazo) do pedido.
 */
@ORMTable(TableName = "fatura_prazo")
public class FaturaPrazo extends BaseCadastro
{
   @ORMField(FieldName = "_id", PrimaryKey = true, Tipo = BaseDadosFieldTipo.INTEGER)
   TrackableField<Integer> Id = new TrackableField<>(0);

   @ORMField(FieldName = "descricao", CaseSensitive = true, Tipo = BaseDadosFieldTipo.STRING)
   TrackableField<String> Descricao = new TrackableField<>(null);

   /**
    * Stored as an ordinal, and a new record starts ATIVO.
    */
   @ORMField(FieldName = "status", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<FaturaPrazoStatus> Status = new TrackableField<>(FaturaPrazoStatus.ATIVO);

   /**
    * A new record applies to receivables until told otherwise.
    */
   @ORMField(FieldName = "tipo_conta", Tipo = BaseDadosFieldTipo.ENUM)
   TrackableField<FaturaPrazoTipoConta> TipoConta = new TrackableField<>(FaturaPrazoTipoConta.RECEBER);

   public enum FaturaPrazoStatus
   {
      /**
       * Persisted as 0 for ATIVO and 1 for INATIVO.
       */
      ATIVO, INATIVO
   }

   /** Contas a receber, a pagar, ou as duas. */
   public enum FaturaPrazoTipoConta
   {
      /**
       * Persisted as 0 RECEBER, 1 PAGAR, 2 AMBOS.
       */
      RECEBER, PAGAR, AMBOS
   }

   public Integer getId() { return Id.get(); }
   public void setId(Integer value) { Id.set(value); }

   public String getDescricao() { return Descricao.get(); }
   public void setDescricao(String value) { Descricao.set(value); }

   public FaturaPrazoStatus getStatus() { return Status.get(); }
   public void setStatus(FaturaPrazoStatus value) { Status.set(value); }
   public Integer getStatusInteger() { return Status.get().ordinal(); }
   /**
    * Stored 1 becomes INATIVO; a number outside 0..1 throws ArrayIndexOutOfBoundsException.
    */
   public void setStatusInteger(Integer value) { Status.set(FaturaPrazoStatus.values()[value]); }

   public FaturaPrazoTipoConta getTipoConta() { return TipoConta.get(); }
   public void setTipoConta(FaturaPrazoTipoConta value) { TipoConta.set(value); }
   public Integer getTipoContaInteger() { return TipoConta.get().ordinal(); }
   /**
    * A stored 2 maps to AMBOS; any value above 2 throws.
    */
   public void setTipoContaInteger(Integer value) { TipoConta.set(FaturaPrazoTipoConta.values()[value]); }
}
