package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider;

import br.com.renlavio.ponto.CadastroReconhecimentoFacial.CadastroReconhecimentoFacialActivity;
import br.com.renlavio.ponto.CadastroReconhecimentoFacial.CameraCadReconFacialViewModel;
import br.com.renlavio.ponto.ReconhecimentoFacial.data.FaceImageRecord;
import br.com.renlavio.ponto.ReconhecimentoFacial.data.ImagesVectorDB;
import br.com.renlavio.ponto.ReconhecimentoFacial.data.ObjectBoxStore;
import br.com.renlavio.ponto.ReconhecimentoFacial.data.PersonDB;
import br.com.renlavio.ponto.ReconhecimentoFacial.data.PersonRecord;
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.embeddings.FaceNet;
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.face_detection.MediapipeFaceDetector;
import br.com.renlavio.ponto.View.ConfirmacaoBatidaActivity;
import br.com.renlavio.ponto.View.FuncionarioConsultaActivity;

import futura.android.basedados.br.BaseDados;

import melbeTec.geral.CaixaTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.camera.ShadowProcessCameraProvider;

/**
 * Punch by face, face registration and the face index's rebuild, from the app's start with the REP's
 * face flag on, the camera stand-in fed drawn pictures. ObjectBox (the face store) loads on x86_64
 * only: each test begins by assuming that the store opened.
 */
@RunWith(RobolectricTestRunner.class)
// the index's rebuild test waits out the rebuilds that each start of MainActivity schedules: last
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReconhecimentoFacialTest
{
   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   /** The scene: a plain wall, with a face drawn on it when given its colours. */
   static Bitmap cena(Integer pele, int olhos, boolean largo)
   {
      Bitmap cena = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(cena);
      canvas.drawColor(Color.rgb(205, 215, 225));
      if (pele == null)
         return cena;
      Paint tinta = new Paint(Paint.ANTI_ALIAS_FLAG);
      tinta.setColor(pele);
      if (largo)
         canvas.drawRect(110, 160, 370, 480, tinta);
      else
         canvas.drawOval(150, 140, 330, 500, tinta);
      tinta.setColor(olhos);
      canvas.drawCircle(largo ? 170 : 205, largo ? 230 : 280, largo ? 30 : 14, tinta);
      canvas.drawCircle(largo ? 310 : 275, largo ? 230 : 280, largo ? 30 : 14, tinta);
      tinta.setColor(Color.rgb(170, 30, 40));
      canvas.drawRect(largo ? 150 : 215, largo ? 400 : 410, largo ? 330 : 265, largo ? 440 : 425, tinta);
      return cena;
   }

   static final Bitmap VAZIA = cena(null, 0, false);
   static final Bitmap MARIA = cena(Color.rgb(235, 190, 150), Color.rgb(30, 60, 140), false);
   static final Bitmap OUTRO = cena(Color.rgb(110, 70, 40), Color.rgb(250, 250, 250), true);

   /** Runs the main looper, its clock too, until the condition holds (20 s at most). */
   static boolean esperar(Callable<Boolean> condicao) throws Exception
   {
      return esperar(condicao, 20000);
   }

   static boolean esperar(Callable<Boolean> condicao, long ms) throws Exception
   {
      return PontoServidorRule.esperar(condicao, ms, Duration.ofMillis(100));
   }

   /** The face's embedding as the app computes it. */
   static float[] embedding(Bitmap cena)
   {
      return new FaceNet(RuntimeEnvironment.getApplication()).getFaceEmbedding(
            new MediapipeFaceDetector(RuntimeEnvironment.getApplication()).getAllCroppedFaces(cena).get(0).getFirst());
   }

   /** The device after its first sync brought the REP's face flag, the face store empty. */
   private void iniciarComRosto() throws Exception
   {
      rule.server.getDb().update("UPDATE REPN SET MOBILE_BATIDA_RECON_FACIAL = 1 WHERE ID = 5");
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
      PontoServidorRule.iniciar();
      assumeTrue("ObjectBox's native library loads on x86_64 only", ObjectBoxStore.INSTANCE.getDisponivel());
      new ImagesVectorDB().removeAll();
      new PersonDB().removeAll();
   }

   private static boolean visivel(MainActivity main, String tag)
   {
      Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
      return fragment != null && fragment.isVisible();
   }

   private final List<ActivityController<?>> mTelas = new ArrayList<>();

   private <T extends Activity> T abrir(Class<T> tela, Intent intent)
   {
      ActivityController<T> controller = Robolectric.buildActivity(tela, intent).setup();
      mTelas.add(controller);
      return controller.get();
   }

   /** The screens close as a device's do, so that none of them takes the cameras in a later test. */
   @After
   public void fechar() throws Exception
   {
      for (int i = mTelas.size() - 1; i >= 0; i--)
         mTelas.get(i).pause().stop().destroy();
      Thread.sleep(300);
      shadowOf(Looper.getMainLooper()).idle();
   }

   /** MainActivity started again (it reads the face flag in onCreate), facing the scene. */
   private MainActivity diante(Bitmap cena)
   {
      ShadowProcessCameraProvider.mostrar(cena);
      return abrir(MainActivity.class, null);
   }

   @Test
   public void aRegisteredFacePunchesWithItsPhotoAndAnUnknownOneIsOfferedRegistration() throws Exception
   {
      iniciarComRosto();
      float[] maria = embedding(MARIA);
      ContentValues rosto = new ContentValues();
      rosto.put("_id", -1);
      rosto.put("fk_cadastro", 10);
      rosto.put("dados_rosto", java.util.Arrays.toString(maria));
      BaseDados.getInstance().insert("cadastro_func_recon_facial", rosto);
      new PersonDB().addPerson(new PersonRecord(10, "MARIA DA SILVA", 6, 0));
      new ImagesVectorDB().addFaceImageRecord(new FaceImageRecord(0, 10, "MARIA DA SILVA", maria));

      // the face in view from the start, while the keypad's start-up sync still runs
      MainActivity main = diante(MARIA);
      ActivityController<?> tela = mTelas.get(mTelas.size() - 1);
      Intent confirmacao = batida(main);
      assertEquals(10, confirmacao.getIntExtra("batida_funcionario_ponto_id", 0));
      // the keypad is back, its camera on the face, when the confirmation covers the main screen: what the
      // camera saw lands on a stopped screen
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(1000);
      tela.pause().stop();
      esperar(() -> false, 2000);
      assertTrue(visivel(main, "mFragment"));
      ShadowProcessCameraProvider.mostrar(OUTRO);
      abrir(ConfirmacaoBatidaActivity.class, confirmacao);
      assertTrue(esperar(() -> rule.server.getDb().query("SELECT ID FROM REPN_BATIDA WHERE FK_FUNCIONARIO = 10 AND SELF IS NOT NULL").length() == 1));
      tela.restart().resume();

      // back on the keypad, a face that is not registered: the face screen offers registration, no punch
      assertTrue(esperar(() -> visivel(main, "mFragmentReconhecimento")
            && main.findViewById(R.id.button_cadastrar_reconhecimento).getVisibility() == View.VISIBLE));
      esperar(() -> false, 2000);
      assertNull(shadowOf(main).getNextStartedActivity());
      assertEquals(1, rule.server.getDb().query("SELECT ID FROM REPN_BATIDA").length());

      // nobody in view: the face screen will bring the keypad back, but Home is pressed within its delay;
      // back on the main screen, the keypad is there and stays, and a face in view still punches
      ShadowProcessCameraProvider.mostrar(VAZIA);
      Fragment reconhecimento = main.getSupportFragmentManager().findFragmentByTag("mFragmentReconhecimento");
      Handler handler = ReflectionHelpers.getField(reconhecimento, "handler");
      Runnable esconder = ReflectionHelpers.getField(reconhecimento, "hideCameraRunnable");
      assertTrue(esperar(() -> handler.hasCallbacks(esconder)));
      tela.pause().stop();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
      tela.restart().resume();
      assertTrue(esperar(() -> visivel(main, "mFragment")));
      esperar(() -> false, 2000);
      assertTrue(visivel(main, "mFragment"));
      ShadowProcessCameraProvider.mostrar(MARIA);
      assertEquals(10, batida(main).getIntExtra("batida_funcionario_ponto_id", 0));
   }

   /**
    * Three captures of the face in view, then "finish" while a frame is in analysis: the registration is
    * saved and the screen closes, and the frame's late answer throws nothing on the main thread.
    */
   private void capturar(CadastroReconhecimentoFacialActivity cadastro) throws Exception
   {
      View captura = cadastro.findViewById(R.id.frag_camera_cad_button);
      for (int i = 0; i < 3; i++)
      {
         assertTrue(esperar(captura::isEnabled));
         captura.performClick();
      }
      // a frame in analysis: the view model's coroutine for it is inside a withContext
      Job analises = JobKt.getJob(ViewModelKt.getViewModelScope(new ViewModelProvider(cadastro.getSupportFragmentManager()
            .findFragmentById(R.id.CadReconFacialActivity_fragCamera)).get(CameraCadReconFacialViewModel.class)).getCoroutineContext());
      assertTrue(esperar(() -> {
         for (Iterator<Job> analise = analises.getChildren().iterator(); analise.hasNext(); )
            if (analise.next().getChildren().iterator().hasNext())
               return true;
         return false;
      }));
      List<Throwable> erros = new ArrayList<>();
      Thread principal = Thread.currentThread();
      Thread.UncaughtExceptionHandler anterior = principal.getUncaughtExceptionHandler();
      principal.setUncaughtExceptionHandler((thread, erro) -> erros.add(erro));
      try
      {
         cadastro.findViewById(R.id.frag_camera_cadastrar_reconhecimento).performClick();
         assertTrue(cadastro.isFinishing());
         // the finished screen closes at once, its frame still in analysis
         ActivityController<?> tela = mTelas.stream().filter(controller -> controller.get() == cadastro).findFirst().get();
         tela.pause().stop().destroy();
         mTelas.remove(tela);
         esperar(() -> false, 2000);
      }
      finally
      {
         principal.setUncaughtExceptionHandler(anterior);
      }
      assertEquals(new ArrayList<>(), erros);
   }

   /** Types the code on the registration's keypad. */
   private static void digitar(CadastroReconhecimentoFacialActivity cadastro, String codigo)
   {
      int[] ids = {R.id.CodFuncCadReconFacial_Digito1, R.id.CodFuncCadReconFacial_Digito2, R.id.CodFuncCadReconFacial_Digito3, R.id.CodFuncCadReconFacial_Digito4};
      for (int i = 0; i < 4; i++)
         ((EditText) cadastro.findViewById(ids[i])).setText(codigo.substring(i, i + 1));
   }

   private static int linhas(int funcionario) throws Exception
   {
      Cursor c = BaseDados.getInstance().select("select count(*) from cadastro_func_recon_facial where fk_cadastro = " + funcionario, null);
      int n = c.getInt(0);
      c.close();
      return n;
   }

   /** The punch the face screen starts for the face in view. */
   private static Intent batida(MainActivity main) throws Exception
   {
      Intent[] confirmacao = new Intent[1];
      assertTrue(esperar(() -> (confirmacao[0] = shadowOf(main).getNextStartedActivity()) != null
            && ConfirmacaoBatidaActivity.class.getName().equals(confirmacao[0].getComponent().getClassName())));
      return confirmacao[0];
   }

   @Test
   public void aFaceRegisteredFromTheAdminOptionsOrTheFaceScreenIsStoredSentAndRecognised() throws Exception
   {
      iniciarComRosto();
      ShadowProcessCameraProvider.mostrar(MARIA);
      FuncionarioConsultaActivity lista = abrir(FuncionarioConsultaActivity.class, null);
      FuncionarioTest.opcoes(lista, "MARIA").findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroReconFacial).performClick();
      CadastroReconhecimentoFacialActivity primeiro = abrir(CadastroReconhecimentoFacialActivity.class, shadowOf(lista).getNextStartedActivity());
      // the screen turned off and on again on the camera step: the camera comes back
      mTelas.get(mTelas.size() - 1).pause().stop().start().resume();
      capturar(primeiro);
      assertTrue(esperar(() -> new PersonDB().getPerson(10) != null && new ImagesVectorDB().getByPerson(10).size() == 6 && linhas(10) == 6));

      // the face screen does not know this face: its button, then MARIA's code, registers it again
      MainActivity main = diante(OUTRO);
      assertTrue(esperar(() -> visivel(main, "mFragmentReconhecimento")
            && main.findViewById(R.id.button_cadastrar_reconhecimento).getVisibility() == View.VISIBLE));
      main.findViewById(R.id.button_cadastrar_reconhecimento).performClick();
      Intent[] aberta = new Intent[1];
      assertTrue(esperar(() -> (aberta[0] = shadowOf(main).getNextStartedActivity()) != null));
      CadastroReconhecimentoFacialActivity cadastro = abrir(CadastroReconhecimentoFacialActivity.class, aberta[0]);
      assertTrue(cadastro.getSupportFragmentManager().findFragmentById(R.id.CadReconFacialActivity_fragCamera).isHidden());
      // "register again?": no leaves it as it is, yes opens the camera
      digitar(cadastro, "1111");
      CaixaTest.clicar(CaixaTest.dialogo(cadastro.getString(R.string.funcionario_cadastrado_object_mensagem)), DialogInterface.BUTTON_NEGATIVE);
      CaixaTest.dialogo(cadastro.getString(R.string.funcionario_cadastrado_cancelado));
      digitar(cadastro, "1111");
      CaixaTest.clicar(CaixaTest.dialogo(cadastro.getString(R.string.funcionario_cadastrado_object_mensagem)), DialogInterface.BUTTON_POSITIVE);
      capturar(cadastro);
      assertTrue(esperar(() -> linhas(10) == 12 && new ImagesVectorDB().getByPerson(10).size() == 6));

      // that face is now MARIA's: it punches, and the punch's send takes the face rows to the server
      ShadowProcessCameraProvider.mostrar(OUTRO);
      Intent confirmacao = batida(abrir(MainActivity.class, null));
      assertEquals(10, confirmacao.getIntExtra("batida_funcionario_ponto_id", 0));
      ShadowProcessCameraProvider.mostrar(VAZIA);
      abrir(ConfirmacaoBatidaActivity.class, confirmacao);
      assertTrue(esperar(() -> rule.server.getDb().query("SELECT ID FROM CADASTRO_FUNC_RECON_FACIAL WHERE FK_CADASTRO = 10").length() == 12));
   }

   @Test
   public void theFaceIndexIsRebuiltFromTheTablesRows() throws Exception
   {
      rule.server.getDb().update("INSERT INTO CADASTRO_FUNC_RECON_FACIAL (ID, FK_CADASTRO, DADOS_ROSTO) VALUES (40, 10, ?)", java.util.Arrays.toString(embedding(MARIA)));
      // a row without face data is passed over
      rule.server.getDb().update("INSERT INTO CADASTRO_FUNC_RECON_FACIAL (ID, FK_CADASTRO, DADOS_ROSTO) VALUES (39, 10, NULL)");
      iniciarComRosto();
      assertEquals(2, linhas(10));

      // MainActivity's start schedules the rebuild a minute on (the earlier tests' starts, theirs before
      // it): the store, emptied just before it, gets the row's face back from it
      long inicio = System.currentTimeMillis();
      MainActivity main = diante(VAZIA);
      esperar(() -> System.currentTimeMillis() - inicio > 55000, 60000);
      new ImagesVectorDB().removeAll();
      new PersonDB().removeAll();
      assertTrue(esperar(() -> new PersonDB().getPerson(10) != null && new ImagesVectorDB().getByPerson(10).size() == 1, 30000));
      ShadowProcessCameraProvider.mostrar(MARIA);
      assertEquals(10, batida(main).getIntExtra("batida_funcionario_ponto_id", 0));
   }
}
