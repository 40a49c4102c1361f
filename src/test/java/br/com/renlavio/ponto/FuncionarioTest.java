package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static br.com.renlavio.ponto.PontoServidorRule.digitar;
import static br.com.renlavio.ponto.PontoServidorRule.escolherItem;
import static br.com.renlavio.ponto.PontoServidorRule.esperar;
import static br.com.renlavio.ponto.PontoServidorRule.iniciar;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario;
import br.com.renlavio.ponto.View.FuncionarioCadastroActivity;
import br.com.renlavio.ponto.View.FuncionarioConsultaActivity;
import br.com.renlavio.ponto.View.FuncionarioSenhaActivity;

import futura.android.basedados.br.BaseDados;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FuncionarioTest
{
   /**
    * A new rule for each test: before() starts and seeds the servers, and after() stops them and
    * resets the local database, so no test sees another's rows.
    */
   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   /** ANA: the company's second employee, without a punch code. */
   private FuncionarioConsultaActivity abrirLista() throws Exception
   {
      // ANA is CADASTRO 14 in company 1, and her CADASTRO_FUNCIONARIO row 15 has no
      // MOBILE_CODIGO_BATIDA. The inserts come before iniciar() so that its start-up sync finds
      // her.
      rule.server.getDb().update("INSERT INTO CADASTRO (ID, RAZAO_SOCIAL, FANTASIA, CNPJ_CPF, STATUS, CHK_FUNCIONARIO, FISICA_JURIDICA, FK_EMPRESA, DATA_CADASTRO) VALUES (14, 'ANA COSTA', 'ANA', '39053344705', 0, 'S', 'F', 1, CURRENT_TIMESTAMP)");
      rule.server.getDb().update("INSERT INTO CADASTRO_FUNCIONARIO (ID, FK_CADASTRO, UTILIZA_PONTO_MOBILE) VALUES (15, 14, 1)");
      iniciar();
      return Robolectric.buildActivity(FuncionarioConsultaActivity.class).setup().get();
   }

   /** The list's cards, laid out. */
   private static List<View> cartoes(Activity lista)
   {
      RecyclerView rv = lista.findViewById(R.id.FuncionarioSenha_rvFuncionarios);
      // Without a measure and layout pass, the RecyclerView has no child views. The exact
      // 1000x2000 px size must be tall enough for every card, because cards that are not laid out
      // are not returned.
      rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
      rv.layout(0, 0, 1000, 2000);
      List<View> cartoes = new ArrayList<>();
      // Only attached children are read, so the list holds just the cards that the layout bound.
      for (int i = 0; i < rv.getChildCount(); i++)
         cartoes.add(rv.getChildAt(i));
      return cartoes;
   }

   private static String nome(View cartao)
   {
      return ((TextView) cartao.findViewById(R.id.FuncionarioItem_Nome)).getText().toString();
   }

   private static List<String> nomes(Activity lista)
   {
      List<String> nomes = new ArrayList<>();
      for (View cartao : cartoes(lista))
         nomes.add(nome(cartao));
      return nomes;
   }

   /** Taps the employee's card; answers the options dialog's view. */
   static View opcoes(Activity lista, String nome) throws Exception
   {
      // Every card whose name matches is clicked. If none matches, nothing opens and the wait
      // below fails after 15 s.
      for (View cartao : cartoes(lista))
         if (nome.equals(nome(cartao)))
            cartao.performClick();
      // The condition checks for the punch-code option, so an earlier dialog still reported as the
      // latest is not taken for the options dialog.
      assertTrue(esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroSenhaBatida) != null));
      // The root view lets callers find the dialog's other options, such as the send and face
      // entries.
      return ShadowDialog.getLatestDialog().findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroSenhaBatida).getRootView();
   }

   private void filtrar(FuncionarioConsultaActivity lista, String pesquisa, int situacao)
   {
      // The filter dialog opens from the menu. Idling the main looper lets it show before
      // getLatestDialog reads it.
      lista.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pesquisa));
      shadowOf(android.os.Looper.getMainLooper()).idle();
      android.app.Dialog filtros = ShadowDialog.getLatestDialog();
      ((EditText) filtros.findViewById(R.id.Filtros_Pesquisa)).setText(pesquisa);
      filtros.findViewById(situacao).performClick();
      filtros.findViewById(R.id.Filtros_Filtrar).performClick();
   }

   @Test
   public void theListShowsTheCompanysEmployeesAndTheFiltersNarrowIt() throws Exception
   {
      FuncionarioConsultaActivity lista = abrirLista();
      // JOSE, whose FK_EMPRESA is 99, is not listed.
      assertEquals(List.of("MARIA", "ANA"), nomes(lista));
      // NaoCadastrado keeps ANA, who has no code. Cadastrado keeps MARIA, whose code is 1111.
      filtrar(lista, "", R.id.DialogFuncionarioPonto_NaoCadastrado);
      assertEquals(List.of("ANA"), nomes(lista));
      filtrar(lista, "", R.id.DialogFuncionarioPonto_Cadastrado);
      assertEquals(List.of("MARIA"), nomes(lista));
      filtrar(lista, "cost", R.id.DialogFuncionarioPonto_Todos);
      assertEquals(List.of("ANA"), nomes(lista));
   }

   @Test
   public void aNewEmployeeGetsACodeAndReachesTheServer() throws Exception
   {
      FuncionarioConsultaActivity lista = abrirLista();
      lista.findViewById(R.id.Funcionario_fabNovo).performClick();
      // The list's own Intent is passed to the new screen so that it gets the extras the list put
      // in it.
      Intent abrirCadastro = shadowOf(lista).getNextStartedActivity();
      FuncionarioCadastroActivity cadastro = Robolectric.buildActivity(FuncionarioCadastroActivity.class, abrirCadastro).setup().get();
      cadastro.findViewById(R.id.FuncionarioCadastro_Empresa).performClick();
      assertTrue(esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
      // Item 0 of the company picker is chosen.
      escolherItem(0);
      ((EditText) cadastro.findViewById(R.id.FuncionarioCadastro_Nome)).setText("PEDRO LIMA");
      ((EditText) cadastro.findViewById(R.id.FuncionarioCadastro_Cpf)).setText("12345678900");
      cadastro.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cadastro_salvar));
      // The first CPF is rejected. The cpf_invalido message is shown in a dialog, and the screen
      // stays open.
      assertEquals(cadastro.getString(R.string.cpf_invalido), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

      ((EditText) cadastro.findViewById(R.id.FuncionarioCadastro_Cpf)).setText("11144477735");
      cadastro.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cadastro_salvar));
      assertTrue(cadastro.isFinishing());
      // The screen's result is handed back to the list, which then starts the code screen read
      // below.
      shadowOf(lista).receiveResult(abrirCadastro, Activity.RESULT_OK, shadowOf(cadastro).getResultIntent());

      Intent abrirSenha = shadowOf(lista).getNextStartedActivity();
      FuncionarioSenhaActivity senha = Robolectric.buildActivity(FuncionarioSenhaActivity.class, abrirSenha).setup().get();
      // The code is typed twice, as entry and then confirmation.
      digitar(senha, "4444");
      digitar(senha, "4444");
      assertTrue(esperar(senha::isFinishing));
      shadowOf(lista).receiveResult(abrirSenha, Activity.RESULT_OK, shadowOf(senha).getResultIntent());
      // The send to the server happens in the background, so the server is polled until PEDRO
      // LIMA's row exists before its code is read.
      assertTrue(esperar(() -> rule.server.getDb().query("SELECT F.MOBILE_CODIGO_BATIDA FROM CADASTRO C JOIN CADASTRO_FUNCIONARIO F ON F.FK_CADASTRO = C.ID WHERE C.RAZAO_SOCIAL = 'PEDRO LIMA'").length() == 1));
      assertEquals("4444", rule.server.getDb().query("SELECT F.MOBILE_CODIGO_BATIDA FROM CADASTRO C JOIN CADASTRO_FUNCIONARIO F ON F.FK_CADASTRO = C.ID WHERE C.RAZAO_SOCIAL = 'PEDRO LIMA'").getJSONObject(0).getString("MOBILE_CODIGO_BATIDA"));
   }

   @Test
   public void aCodeIsSavedHereAndOnTheServerUnlessAnotherEmployeeHasIt() throws Exception
   {
      FuncionarioConsultaActivity lista = abrirLista();
      View opcoes = opcoes(lista, "ANA");
      // ANA came from the server, so the send option is hidden. LUCAS in the last test is the
      // visible case.
      assertEquals(View.GONE, opcoes.findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroEnviarServidor).getVisibility());
      opcoes.findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroSenhaBatida).performClick();
      FuncionarioSenhaActivity senha = Robolectric.buildActivity(FuncionarioSenhaActivity.class, shadowOf(lista).getNextStartedActivity()).setup().get();

      // 1111 is MARIA's code, so the first entry is refused with a toast and no confirmation step.
      digitar(senha, "1111");
      assertEquals(senha.getString(R.string.codigo_batida_repetido), ShadowToast.getTextOfLatestToast());
      digitar(senha, "5555");
      digitar(senha, "5555");
      assertTrue(esperar(senha::isFinishing));
      // The code is saved both in the local cadastro_funcionario_ponto row with _id 14 and in the
      // server's row for FK_CADASTRO 14.
      assertEquals("5555", BaseDados.getInstance().getLoockup("14", "cadastro_funcionario_ponto", "_id", "mobile_codigo_batida", ""));
      assertEquals("5555", rule.server.getDb().query("SELECT MOBILE_CODIGO_BATIDA FROM CADASTRO_FUNCIONARIO WHERE FK_CADASTRO = 14").getJSONObject(0).getString("MOBILE_CODIGO_BATIDA"));
   }

   @Test
   public void anEmployeeNotYetSentCanBeSentToTheServer() throws Exception
   {
      // MARIA was made on a device without a card: the app sends "" for it, as for LUCAS
      rule.server.getDb().update("UPDATE CADASTRO_FUNCIONARIO SET COMPATIBILIDADE_CODIGO_CARTAO_1 = '' WHERE ID = 11");
      // The sync runs first, and LUCAS is then created through the app's model with Save(), so he
      // exists only in the local database.
      iniciar();
      CadastroPontoFuncionario novo = new CadastroPontoFuncionario();
      novo.Novo();
      novo.setRazaoSocial("LUCAS");
      novo.setFantasia("LUCAS");
      novo.setCnpjCPF("11144477735");
      novo.setEmpresa(1);
      novo.Save();
      FuncionarioConsultaActivity lista = Robolectric.buildActivity(FuncionarioConsultaActivity.class).setup().get();
      View opcoes = opcoes(lista, "LUCAS");
      // LUCAS is not yet on the server, so the send option is visible. Clicking it creates his
      // CADASTRO row there, which is polled for.
      assertEquals(View.VISIBLE, opcoes.findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroEnviarServidor).getVisibility());
      opcoes.findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroEnviarServidor).performClick();
      assertTrue(esperar(() -> rule.server.getDb().query("SELECT ID FROM CADASTRO WHERE RAZAO_SOCIAL = 'LUCAS'").length() == 1));
   }
}
