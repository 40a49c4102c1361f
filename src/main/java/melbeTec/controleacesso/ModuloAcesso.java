package melbeTec.controleacesso;

/**
 * Um modulo do sistema cujo acesso e liberado por usuario (tabela sys_usuario_modulo).
 */
public interface ModuloAcesso
{
   /** Nome gravado em sys_usuario_modulo.modulo. */
   String getModulo();
}
