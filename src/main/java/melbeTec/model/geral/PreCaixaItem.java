package melbeTec.model.geral;

/**
 * Lancamento de pre-caixa guardado junto do pedido ate o caixa o receber.
 */
public class PreCaixaItem
{
}
