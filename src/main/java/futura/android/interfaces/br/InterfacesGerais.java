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

   /** What the library asks of the app that hosts it. */
   public interface InterfaceFuturaApplication
   {
      futura.android.basedados.br.createdb.BaseDadosConstantes getBaseDadosConstante();

      /** The app takes its manual setup (no token) as the parameters it runs with. */
      void onSetConfigManual();
   }
}
