package melbeTec.model.geral;

/**
 * Endereco de um cadastro.
 */
public class CadastroEndereco
{
   /** Gravado pelo ordinal em tipo_endereco. */
   public enum CadastroEnderecoTipo
   {
      FATURA, PRESTACAO_SERVICO
   }
}
