package melbeTec.geral;

/**
 * Gravacao do pedido feito pelo catalogo: vai para as mesmas tabelas do pedido.
 */
public class CatalogoWTF extends PedidoWTF
{
}
