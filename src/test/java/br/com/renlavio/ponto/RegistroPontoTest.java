package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import br.com.renlavio.ponto.Cadastro.Repn;
import br.com.renlavio.ponto.View.ConfirmacaoBatidaActivity;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegistroPontoTest
{
   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   private static void digitar(MainActivity activity, String codigo)
   {
      int[] ids = {R.id.MainActivity_Digito1, R.id.MainActivity_Digito2, R.id.MainActivity_Digito3, R.id.MainActivity_Digito4};
      for (int i = 0; i < 4; i++)
         ((EditText) activity.findViewById(ids[i])).setText(codigo.substring(i, i + 1));
   }

   @Test
   public void startUpSyncThenAPunchByCodeReachesTheServer() throws Exception
   {
      MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

      // the REP of this device's serial, its company and employees come from the server
      assertTrue(PontoServidorRule.esperar(() -> "EMPRESA EXEMPLO LTDA".equals(((TextView) main.findViewById(R.id.MainActivity_tvEmpresaRazaoSocial)).getText().toString())));
      assertEquals("11222333000181", ((TextView) main.findViewById(R.id.MainActivity_tvEmpresaCNPJ)).getText().toString());
      Repn repn = new Repn();
      assertTrue(repn.LoadDB("SELECT * FROM REPN LIMIT 1", new String[0]));
      assertEquals(PontoServidorRule.SERIAL, repn.getSerial());

      digitar(main, "1111");
      final Intent[] confirmacao = new Intent[1];
      assertTrue(PontoServidorRule.esperar(() -> (confirmacao[0] = shadowOf(main).getNextStartedActivity()) != null
            && confirmacao[0].getComponent().getClassName().equals(ConfirmacaoBatidaActivity.class.getName())));
      assertEquals(10, confirmacao[0].getIntExtra("batida_funcionario_ponto_id", 0));

      ConfirmacaoBatidaActivity batida = Robolectric.buildActivity(ConfirmacaoBatidaActivity.class, confirmacao[0]).setup().get();
      assertEquals("MARIA DA SILVA", ((TextView) batida.findViewById(R.id.ConfirmacaoBatida_NomeFuncionario)).getText().toString());

      final JSONArray[] noServidor = new JSONArray[1];
      assertTrue(PontoServidorRule.esperar(() -> (noServidor[0] = rule.server.getDb().query("SELECT FK_FUNCIONARIO, FK_REP FROM REPN_BATIDA")).length() == 1));
      assertEquals(10, noServidor[0].getJSONObject(0).getInt("FK_FUNCIONARIO"));
      assertEquals(5, noServidor[0].getJSONObject(0).getInt("FK_REP"));
   }
}
