package br.com.futura.produtograde;

/**
 * Oferece um codigo que nao achou produto a grade de produtos (cor/tamanho) da tela de venda.
 */
public interface IProdutoGradeListener
{
   /** True quando a grade tratou o codigo. */
   boolean showDialogProdutoGrade(String codigo);
}
