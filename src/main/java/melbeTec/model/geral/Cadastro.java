package melbeTec.model.geral;

/**
 * Cadastro de clientes, fornecedores, vendedores e empresas.
 */
public class Cadastro
{
   /** Avisado quando o CPF/CNPJ de um cadastro passa na validacao. */
   public interface OnChangeCpfCnpj
   {
      void onChange();
   }
}
