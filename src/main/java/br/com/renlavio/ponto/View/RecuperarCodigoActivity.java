/*
 * Lets an employee recover their mobile punch code by typing a CPF. A click validates the CPF,
 * looks up the matching row id in cadastro_funcionario_ponto, loads the full employee record, and
 * then sends an HTML e-mail on a background thread. SendEmail reads the first REPN row for its
 * sender settings and addresses the message to the employee's stored e-mail. On success the
 * activity closes; any failure in the lookup, load or send is shown as an error message built from
 * the exception text.
 */
package br.com.renlavio.ponto.View;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import br.com.renlavio.ponto.Activity.BaseActivityPonto;
import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario;
import br.com.renlavio.ponto.Cadastro.Repn;
import br.com.renlavio.ponto.Funcoes.AppBanner;
import br.com.renlavio.ponto.Funcoes.EmailEnvio;
import br.com.renlavio.ponto.R;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.customizacoes.CnpfCpfEditText;
import futura.android.util.br.validador.CPFValidator;

public class RecuperarCodigoActivity extends BaseActivityPonto {
    /**
     * Holds the clock record loaded by the latest SendEmail call; it is replaced on every send and
     * is assigned from the background thread.
     */
    Repn mRelogio;
    /**
     * Assigned at the end of onCreate, after the listener is set; the listener only reads it when
     * clicked, which happens after onCreate has returned.
     */
    CnpfCpfEditText mEditCpf;
    @Override
    public int getLayoutId() {
        return R.layout.recuperar_codigo_activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBanner.exibirBannerDev(this);
        this.findViewById(R.id.RecuperarCodigo_BtnRecuperar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read fresh on each click, so the current field contents are what gets validated
                // and looked up.
                final String vCpf = mEditCpf.getText().toString();
                // An invalid CPF never reaches the database; it falls to the else branch and shows
                // a fixed message.
                if (CPFValidator.getInstance().validaCpf(vCpf)) {
                    // Created before the try so the catch block can reach it, even when the
                    // failure comes before show() is called.
                    ProgressDialog progressDialog = new ProgressDialog(RecuperarCodigoActivity.this);
                    try {

                        // Asks for the _id of the cadastro_funcionario_ponto row whose cnpj_cpf
                        // matches the typed text; a null result is handled below as "not found".
                        String vLoockup = BaseDados.getInstance().getLoockup(vCpf, "cadastro_funcionario_ponto", "cnpj_cpf", "_id", "");
                        CadastroPontoFuncionario vCadastro = new CadastroPontoFuncionario();
                        // A missing id and a failed LoadDB both clear the field and throw, so the
                        // catch shows "CPF não encontrado!". A non-numeric id would make
                        // Integer.valueOf throw, and that exception is caught the same way.
                        if (vLoockup == null || (!vCadastro.LoadDB(Integer.valueOf(vLoockup)))) {
                            mEditCpf.setText("");
                            throw new Exception("CPF não encontrado!");
                        }

                            // The dialog is indeterminate and non-cancelable, so the user stays on
                            // it until onPostExecute dismisses it.
                            progressDialog.setTitle(R.string.aguarde);
                            progressDialog.setMessage("Enviando E-mail...");
                            progressDialog.setIndeterminate(true);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // Runs the send on the thread pool executor, off the UI thread. The
                            // task returns either null for success or the exception that was
                            // raised.
                            new AsyncTask<Void, Void, Exception>() {
                                @Override
                                protected Exception doInBackground(Void... voids) {
                                    try {
                                        // Any exception, including the "no e-mail" one from
                                        // SendEmail, is returned instead of thrown so that
                                        // onPostExecute can report it on the UI thread.
                                        SendEmail(vCadastro);
                                        return null;
                                    } catch (Exception e) {
                                        return e;
                                    }
                                }

                                @Override
                                protected void onPostExecute(Exception pException) {
                                    super.onPostExecute(pException);
                                    // Dismissed on both outcomes, before the activity finishes or
                                    // the error is shown.
                                    progressDialog.dismiss();
                                    if (pException == null) {
                                        // A null result means sendMail returned normally, so the
                                        // screen closes.
                                        RecuperarCodigoActivity.this.finish();
                                    } else
                                        RecuperarCodigoActivity.this.runOnUiThread(
                                                () -> {
                                                    // Shows the exception text; for example, an employee
                                                    // with a blank e-mail sees the "Nenhum e-mail
                                                    // cadastrado..." message from SendEmail.
                                                    MensagemView.show(RecuperarCodigoActivity.this, pException.getMessage(), MensagemView.MensageTipo.ERRO);
                                        });
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } catch(Exception e){
                            // Reached for failures before the task starts, such as an unknown CPF
                            // or a load failure.
                            progressDialog.dismiss();
                            MensagemView.show(RecuperarCodigoActivity.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
                        }
                } else {
                    // Shown when validaCpf rejects the text; the field is left as typed.
                    MensagemView.show(RecuperarCodigoActivity.this, "CPF inválido!", MensagemView.MensageTipo.ERRO);
                }
            }
        });
        mEditCpf = (CnpfCpfEditText) this.findViewById(R.id.RecuperarCodigo_Cpf);
    }
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Only forwards to super; the field binding and listener setup are in the single-argument
        // onCreate.
        super.onCreate(savedInstanceState, persistentState);
    }
    /**
     * Runs on the background thread. It checks that the employee has an e-mail, builds the HTML
     * body around the punch code, loads one REPN row for the mail configuration and sends the
     * message. Any failure is thrown to the caller.
     */
    private void SendEmail(CadastroPontoFuncionario pCadastro) throws Exception {
        // trim() makes a whitespace-only address count as missing, so it fails here rather than at
        // send time.
        if (pCadastro.getEmail() == null || pCadastro.getEmail().trim().equals("")){
            throw new Exception("Nenhum e-mail cadastrado para você, verifique no RH!");
        }
        // The body is a single literal with getMobileCodigoBatida() concatenated in; the code is
        // inserted as-is, with no HTML escaping.
        String vStringBuilderHTML = "<html>                                                                                                                                                     <head>                                                                                                                                                      <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">     <title>REP Mobile | Código de Batida Mobile</title>                                                                                                     </head>                                                                                                                                                   <body style=\"font-family: Arial, sans-serif; color: black; background:#F8F9FA;\">                                                                            <table width=\"100%\" height=\"100%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\">                                                                <tr>                                                                                                                                                        <td>                                                                                                                                                        <table width=\"480\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\" style=\"background:#ffffff;border:1px solid #DEE2E6;\">                          <tr>                                                                                                                                                        <td width=\"480\" height=\"198\">                                                                                                                               <img src=\"http://www.rep-mobile.example/emaillogo.png\" alt=\"REP Mobile\" width=\"480\" height=\"198\" border=\"0\" style=\"display:block;\">               </td>                                                                                                                                                   </tr>                                                                                                                                                     <tr>                                                                                                                                                        <td width=\"480\" height=\"64\"></td>                                                                                                                       </tr>                                                                                                                                                     <tr>                                                                                                                                                        <td>                                                                                                                                                        <table width=\"480\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"0\">                                                                     <tr>                                                                                                                                                         <td width=\"48\" height=\"156\"></td>                                                                                                                      <td width=\"384\" height=\"156\" style=\"text-align:center;\">                                                                                               <p style=\"font-size:16px; line-height:16px; margin:0 0 16px 0; padding:0; color:#495057;\">Código de Batida Mobile</p>                                      <p style=\"font-size:32px; font-weight:bold; line-height:32px; margin:0 0 64px 0; padding:0; color:#212529;\"> "
                + pCadastro.getMobileCodigoBatida()
                + "  </p>                       <p style=\"font-size:12px; line-height:14px; margin:0; padding:0; color:#868E96;\">Esta é uma mensagem automática. Você                                        recebeu este e-mail pois foi solicitado a recuperação de código de batida do aplicativo REP Mobile.</p>                                                                            </td>                                                                                                                                                      <td width=\"48\" height=\"156\"></td>                                                                                                                    </tr>                                                                                                                                                    </table>                                                                                                                                                 </td>                                                                                                                                                    </tr>                                                                                                                                                      <tr>                                                                                                                                                         <td width=\"480\" height=\"48\"></td>                                                                                                                    </tr>                                                                                                                                                    </table>                                                                                                                                                 </td>                                                                                                                                                    </tr>                                                                                                                                                    </table>                                                                                                                                                 </body></html>";


        // A new Repn is loaded on each call. LIMIT 1 without ORDER BY means that, if REPN has
        // several rows, the database decides which one supplies the mail settings.
        mRelogio = new Repn();
        mRelogio.LoadDB("SELECT * FROM REPN LIMIT 1", new String[0]);
        // The clock's e-mail config supplies both the sending account here and the From address
        // below.
        EmailEnvio vEmailEnvio = new EmailEnvio(mRelogio.getEmailConfig());
        // Arguments in order are the subject, the HTML body, the From address from the config, the
        // employee's address, and two empty strings.
        vEmailEnvio.sendMail("Recuperação de Código de Batida", vStringBuilderHTML, mRelogio.getEmailConfig().getEmail(), pCadastro.getEmail(),"","" );
    }

}
