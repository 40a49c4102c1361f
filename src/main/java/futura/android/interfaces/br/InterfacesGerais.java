package futura.android.interfaces.br;

/**
 * Tipos comuns as aplicacoes.
 */
public class InterfacesGerais
{
   /** Which server proxy the replication uses: the default one, or the time-clock one. */
   public enum ReplicadorClasseTipo
   {
      PADRAO, REPLICADOR_PONTO
   }
}
