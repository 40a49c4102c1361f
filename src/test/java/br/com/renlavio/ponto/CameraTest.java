/*
 * Tests the camera-driven screens by faking a front camera and feeding it synthetic preview frames
 * that hold codes drawn with ZXing. Reflection reaches each screen's private camera, a frame is
 * built in NV21 with the code centred, and the shadow camera delivers it as if the preview had
 * produced it. The tests cover the selfie on a punch, the card check on a punch, registering an
 * employee's card and the product scanner in both orientations.
 */
package br.com.renlavio.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static br.com.renlavio.ponto.PontoServidorRule.digitar;
import static br.com.renlavio.ponto.PontoServidorRule.esperar;
import static br.com.renlavio.ponto.PontoServidorRule.iniciar;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import br.com.renlavio.ponto.Activity.BarcodeCaptureActivity;
import br.com.renlavio.ponto.Camera2.CameraActivity;
import br.com.renlavio.ponto.Camera2.QRCodeCaptureActivity;
import br.com.renlavio.ponto.View.ConfirmacaoBatidaActivity;
import br.com.renlavio.ponto.View.FuncionarioConsultaActivity;

import melbeTec.view.ProdutoBarcodeCaptureActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.lang.reflect.Field;

import melbeTec.barcodereader.ui.camera.CameraSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraTest
{
   @Rule
   public PontoServidorRule rule = new PontoServidorRule();

   /** The device's front camera, with the camera permission. */
   static void instalarCamera()
   {
      Camera.CameraInfo frente = new Camera.CameraInfo();
      frente.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
      // Registered at index 0 and the permission granted, so the screens open a front camera
      // without a permission prompt.
      org.robolectric.shadows.ShadowCamera.addCameraInfo(0, frente);
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
   }

   /** Shows the card's QR code to the scanner's camera. */
   static void mostrar(Activity leitor, String cartao) throws Exception
   {
      quadro(cameraDoLeitor(leitor, BarcodeCaptureActivity.class), cartao);
   }

   /** The camera a scanner screen (on the given BarcodeCaptureActivity) has open. */
   private static Camera cameraDoLeitor(Activity leitor, Class<?> base) throws Exception
   {
      // The field is looked up on the given class, because getDeclaredField on a subclass does not
      // find a superclass's private fields; leitor must be an instance of base.
      Field fonte = base.getDeclaredField("mCameraSource");
      fonte.setAccessible(true);
      // Two steps: the screen's camera source, then the camera that source opened.
      return campo(fonte.get(leitor), CameraSource.class, "mCamera");
   }

   private static Camera campo(Object dono, Class<?> classe, String nome) throws Exception
   {
      Field camera = classe.getDeclaredField(nome);
      camera.setAccessible(true);
      return (Camera) camera.get(dono);
   }

   /** One preview frame (NV21) of the camera, with the QR code of the text in its middle. */
   private static void quadro(Camera aberta, String texto) throws Exception
   {
      Camera.Size tamanho = aberta.getParameters().getPreviewSize();
      // The QR side is a third of the shorter preview side, e.g. a 640x480 preview gives 160x160.
      int lado = Math.min(tamanho.width, tamanho.height) / 3;
      quadro(aberta, new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, lado, lado));
   }

   /** One preview frame (NV21) of the camera, with the code's picture in its middle. */
   private static void quadro(Camera aberta, BitMatrix codigo) throws Exception
   {
      Camera.Size tamanho = aberta.getParameters().getPreviewSize();
      int w = tamanho.width, h = tamanho.height;
      // NV21 is a full-size luminance plane (w*h bytes) followed by interleaved chroma at quarter
      // resolution (w*h/2 bytes); 640x480 gives 460800 bytes.
      byte[] nv21 = new byte[w * h * 3 / 2];
      for (int y = 0; y < h; y++)
         for (int x = 0; x < w; x++)
         {
            // Offsets that centre the code, e.g. w 640 and a code 160 wide put the code at x 240
            // to 399.
            int qx = x - (w - codigo.getWidth()) / 2, qy = y - (h - codigo.getHeight()) / 2;
            boolean escuro = qx >= 0 && qy >= 0 && qx < codigo.getWidth() && qy < codigo.getHeight() && codigo.get(qx, qy);
            // Dark modules become luminance 0 and everything else becomes 255.
            nv21[y * w + x] = (byte) (escuro ? 0 : 255);
         }
      // Chroma 128 is neutral, so the frame is pure grayscale.
      java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
      Thread.sleep(1100); // the scanners take one code a second
      // Delivered as a real preview frame would be; idling the main looper runs whatever the
      // scanner posts after decoding.
      shadowOf(aberta).invokePreviewCallback(nv21);
      shadowOf(android.os.Looper.getMainLooper()).idle();
   }

   /** MARIA's code on the keypad, with a camera on the device: her punch's confirmation screen. */
   private static ConfirmacaoBatidaActivity confirmar() throws Exception
   {
      // The camera must exist before the app starts, so the confirmation screen can use it.
      instalarCamera();
      MainActivity main = iniciar();
      digitar(main, "1111");
      final Intent[] confirmacao = new Intent[1];
      // The confirmation screen opens asynchronously after the code is typed, so the test polls
      // for its intent.
      assertTrue(esperar(() -> (confirmacao[0] = shadowOf(main).getNextStartedActivity()) != null));
      return Robolectric.buildActivity(ConfirmacaoBatidaActivity.class, confirmacao[0]).setup().get();
   }

   @Test
   public void aPunchWithSelfieKeepsThePhotoInThePunchAndDeletesTheFile() throws Exception
   {
      // Turns on selfie capture for REP 5, so the confirmation screen opens the camera first.
      rule.server.getDb().update("UPDATE REPN SET MOBILE_CAPTURA_SELF = 1 WHERE ID = 5");
      ConfirmacaoBatidaActivity batida = confirmar();
      Intent abrirCamera = shadowOf(batida).getNextStartedActivity();
      CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, abrirCamera).setup().get();
      // Goes straight to CameraActivity's own camera; the frame only has to exist, its picture is
      // not checked.
      quadro(campo(camera, CameraActivity.class, "mCamera"), "ROSTO");
      camera.findViewById(R.id.Camera_BtnFoto).performClick();
      assertTrue(camera.isFinishing());
      // The photo's absolute path comes back in the result intent.
      File foto = new File(shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.FILE_ABSOLUTE_PATH));
      assertTrue(foto.length() > 0);

      shadowOf(batida).receiveResult(abrirCamera, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
      // Once the result is received the file is already gone, while the photo travels on with the
      // punch.
      assertFalse(foto.exists());
      shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the screen's poll sends it
      // Exactly one server punch carries a selfie.
      assertTrue(esperar(() -> rule.server.getDb().query("SELECT ID FROM REPN_BATIDA WHERE SELF IS NOT NULL").length() == 1));
   }

   @Test
   public void aPunchWithCardCheckIsSavedOnlyWithTheEmployeesOwnCard() throws Exception
   {
      rule.server.getDb().update("UPDATE REPN SET COMPAT_UTILIZA_BATIDA_CARTAO_1 = 1 WHERE ID = 5");
      // Gives MARIA's employee row (id 11) the card code the reader must see.
      rule.server.getDb().update("UPDATE CADASTRO_FUNCIONARIO SET COMPATIBILIDADE_CODIGO_CARTAO_1 = 'CARTAO-MARIA' WHERE ID = 11");
      ConfirmacaoBatidaActivity batida = confirmar();
      Intent abrirLeitor = shadowOf(batida).getNextStartedActivity();
      assertEquals(QRCodeCaptureActivity.class.getName(), abrirLeitor.getComponent().getClassName());

      QRCodeCaptureActivity leitor = Robolectric.buildActivity(QRCodeCaptureActivity.class, abrirLeitor).setup().get();
      mostrar(leitor, "CARTAO-JOSE");
      // Another employee's card leaves the reader open and shows this message.
      assertEquals(leitor.getString(R.string.cartao_nao_confere), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
      assertFalse(leitor.isFinishing());

      mostrar(leitor, "CARTAO-MARIA");
      assertTrue(leitor.isFinishing());
      // The reader saves nothing; the punch appears only after its result returns to the
      // confirmation screen.
      assertEquals(0, rule.server.getDb().query("SELECT ID FROM REPN_BATIDA").length());
      shadowOf(batida).receiveResult(abrirLeitor, Activity.RESULT_OK, shadowOf(leitor).getResultIntent());
      assertTrue(esperar(() -> rule.server.getDb().query("SELECT ID FROM REPN_BATIDA WHERE FK_FUNCIONARIO = 10").length() == 1));
   }

   @Test
   public void theAdminRegistersACardUnlessAnotherEmployeeHasIt() throws Exception
   {
      // JOSE's row (id 13) already holds this code, so reading it for MARIA must be refused.
      rule.server.getDb().update("UPDATE CADASTRO_FUNCIONARIO SET COMPATIBILIDADE_CODIGO_CARTAO_1 = 'CARTAO-JOSE' WHERE ID = 13");
      instalarCamera();
      iniciar();
      FuncionarioConsultaActivity lista = Robolectric.buildActivity(FuncionarioConsultaActivity.class).setup().get();
      QRCodeCaptureActivity leitor = lerCartao(lista, "CARTAO-JOSE");
      // The check runs after the result reaches the list, so the test polls for the dialog and its
      // literal message.
      assertTrue(esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
            && "Código de cartão já cadastrado para outro funcionário!".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));

      lerCartao(lista, "CARTAO-MARIA");
      // A code nobody else holds is stored on MARIA's row.
      assertTrue(esperar(() -> "CARTAO-MARIA".equals(rule.server.getDb().query("SELECT COMPATIBILIDADE_CODIGO_CARTAO_1 C FROM CADASTRO_FUNCIONARIO WHERE ID = 11").getJSONObject(0).optString("C"))));
   }

   /** Options of MARIA -> card by QR -> the card shown -> its result back to the list. */
   private static QRCodeCaptureActivity lerCartao(FuncionarioConsultaActivity lista, String cartao) throws Exception
   {
      // Opens MARIA's options dialog on the list and taps the card registration entry.
      FuncionarioTest.opcoes(lista, "MARIA").findViewById(R.id.DialogFuncionarioOpcoes_LytCadastroCodigoCartao).performClick();
      Intent abrirLeitor = shadowOf(lista).getNextStartedActivity();
      QRCodeCaptureActivity leitor = Robolectric.buildActivity(QRCodeCaptureActivity.class, abrirLeitor).setup().get();
      mostrar(leitor, cartao);
      // The reader finishes on any code; the duplicate check happens back on the list.
      assertTrue(leitor.isFinishing());
      shadowOf(lista).receiveResult(abrirLeitor, Activity.RESULT_OK, shadowOf(leitor).getResultIntent());
      return leitor;
   }

   @Test
   public void theProductScannerHandsTheScannedCodeToItsListener() throws Exception
   {
      instalarCamera();
      // upright with a product's barcode, then on its side with the code as a QR code
      for (String orientacao : new String[]{"port", "land"})
      {
         // The "+port" and "+land" qualifiers set the orientation for the activities built next.
         RuntimeEnvironment.setQualifiers("+" + orientacao);
         Activity chamador = Robolectric.buildActivity(Activity.class).setup().get();
         final String[] lido = new String[1];
         // The listener stores the code it is handed, so the test can check it once the scanner
         // finishes.
         ProdutoBarcodeCaptureActivity.execute(chamador, codigo -> lido[0] = codigo);
         ProdutoBarcodeCaptureActivity leitor = Robolectric.buildActivity(ProdutoBarcodeCaptureActivity.class, shadowOf(chamador).getNextStartedActivity()).setup().get();
         shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // it reads from 2 s on
         // The product scanner's camera is reached through the barcode reader's own
         // BarcodeCaptureActivity class.
         Camera camera = cameraDoLeitor(leitor, melbeTec.barcodereader.BarcodeCaptureActivity.class);
         if (orientacao.equals("port"))
            quadro(camera, new com.google.zxing.oned.EAN13Writer().encode("7891234567895", BarcodeFormat.EAN_13, 226, 80));
         else
            quadro(camera, "7891234567895");
         // In both orientations the scanner closes as soon as it has read a code.
         assertTrue(orientacao, leitor.isFinishing());
         assertEquals("7891234567895", lido[0]);
      }
   }
}
