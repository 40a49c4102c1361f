/*
 * Scans QR codes through BarcodeCaptureActivity, which uses the layout and view ids returned by
 * the getters and is limited to QR_CODE. Each detected value reaches onSelectCodBarra, which acts
 * on the UI thread. In registration mode any code is answered together with the employee id that
 * came in. Otherwise the code must equal the expected card code, or a warning is shown and
 * scanning goes on. mRespondido makes sure only one result is set.
 */
package br.com.renlavio.ponto.Camera2;

import android.content.Intent;

import br.com.renlavio.ponto.Activity.BarcodeCaptureActivity;
import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.View.FuncionarioConsultaActivity;

import com.google.android.gms.vision.barcode.Barcode;

import futura.android.mensage.br.MensagemView;

/**
 * Reads a card's QR code. With qr_code_cadastro_cartao it registers the card of an employee
 * (answers qr_code_codigo and the employee's id); otherwise it checks the card of a punch: only
 * the employee's own code (qr_code_codigo_cartao) answers OK.
 */
public class QRCodeCaptureActivity extends BarcodeCaptureActivity
{
   public static final String QR_CODE_CODIGO_CARTAO = "qr_code_codigo_cartao";
   public static final String QR_CODE_CADASTRO_CARTAO = "qr_code_cadastro_cartao";
   public static final String QR_CODE_CODIGO = "qr_code_codigo";

   /**
    * Set once a result is given, so later detections of the same card do not answer again.
    */
   private boolean mRespondido = false;

   @Override
   public int getLayoutId()
   {
      return R.layout.activity_qrcode_capture;
   }

   @Override
   public int getMainLayoutId()
   {
      return R.id.QRCodeCapture_Main;
   }

   @Override
   public int getCameraSourceId()
   {
      return R.id.QRCodeCapture_Preview;
   }

   @Override
   public int getCaptureRegionLayoutId()
   {
      return R.id.QRCodeCapture_Regiao;
   }

   @Override
   public int getFormatosSuportados()
   {
      return Barcode.QR_CODE;
   }

   @Override
   protected void onSelectCodBarra(final String barcodeValue)
   {
      // Detections may arrive repeatedly and off the UI thread; running the check and the answer
      // on the UI thread serialises them with the flag.
      runOnUiThread(() ->
      {
         if (mRespondido || isFinishing())
            return;
         Intent result = new Intent();
         if (getIntent().getBooleanExtra(QR_CODE_CADASTRO_CARTAO, false))
         {
            result.putExtra(QR_CODE_CODIGO, barcodeValue);
            // Passes back the employee id the caller sent, or -1 when none was sent.
            result.putExtra(FuncionarioConsultaActivity.FUNCIONARIO_ID_SENHA, getIntent().getIntExtra(FuncionarioConsultaActivity.FUNCIONARIO_ID_SENHA, -1));
         }
         else if (!barcodeValue.equals(getIntent().getStringExtra(QR_CODE_CODIGO_CARTAO)))
         {
            // Also reached when no expected code was given, since equals(null) is false; the
            // activity stays open and keeps scanning.
            MensagemView.show(this, R.string.cartao_nao_confere, MensagemView.MensageTipo.AVISO);
            return;
         }
         mRespondido = true;
         setResult(RESULT_OK, result);
         finish();
      });
   }
}
