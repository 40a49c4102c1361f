/*
 * Lets the user register a four-digit clock-in code for the employee whose id arrives in the
 * launch intent, by typing it twice on an in-screen keyboard. The four PIN fields pass focus
 * forward as each digit arrives and back on delete, and updateKeyboardConnection rebinds the
 * custom keyboard to whichever field should receive input. When the fourth field fills, its text
 * watcher joins the digits. The first entry is checked against codes already stored and kept in
 * mFinalCode, and the second entry must match it. On a match the code is saved locally and
 * replicated through mAlterar, and a successful replication finishes the activity with RESULT_OK.
 */
package br.com.renlavio.ponto.View;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.renlavio.ponto.Activity.BaseActivityPonto;
import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication;
import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario;
import br.com.renlavio.ponto.Funcoes.AppBanner;
import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.replicador.ControleReplicacaoAlterarSenhaFuncionario;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.CustomEditPIN;
import futura.android.util.br.customizacoes.KeyBoard;

public class FuncionarioSenhaActivity extends BaseActivityPonto {

	private CustomEditPIN mCodeOneEt;
    private CustomEditPIN mCodeTwoEt;
    private CustomEditPIN mCodeThreeEt;
    private CustomEditPIN mCodeFourEt;

    private KeyBoard mKeyBoard;
    TextView mTextView;

    /**
     * An empty mFinalCode means the first entry is still pending; once set, the next full entry is
     * treated as the confirmation. Both are reset together on a mismatch.
     */
    String mFinalCode = "";
    String mFinalCodeConfirmation = "";
    CadastroPontoFuncionario mFuncionario;

    /**
     * Created in onCreate and configured only after a successful local save, just before execute
     * is called.
     */
    ControleReplicacaoAlterarSenhaFuncionario mAlterar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAlterar = new ControleReplicacaoAlterarSenhaFuncionario();

        if (getIntent() != null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                // Bundle.getInt returns 0 when the key is absent, so a missing extra loads id 0.
                Integer idFuncionario = b.getInt(FuncionarioConsultaActivity.FUNCIONARIO_ID_SENHA);
                try {
                    mFuncionario = new CadastroPontoFuncionario();
                    mFuncionario.LoadDB(idFuncionario);
                } catch (Exception e) {
                    Toast.makeText(this, FuncoesUteis.getString(R.string.Erro) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        mTextView = (TextView) findViewById(R.id.MainActivity_tvConfirmacao);
        // The prompt embeds the employee's name; the mismatch branch later restores this same text
        // after showing its error.
        mTextView.setText(String.format(FuncoesUteis.getString(R.string.CadastrandoCodigoPara), mFuncionario.getRazaoSocial()));
        startComponents();

        // The system soft keyboard stays hidden so that digits come only from the custom KeyBoard
        // view, which is bound to the first field here.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        updateKeyboardConnection(mCodeOneEt);

        FuncoesUteis.fecharTeclado(this, mCodeOneEt);
    }

    /**
     * Builds an InputConnection from the given field and hands it to the custom keyboard, so its
     * key presses are written into that field. Every focus move in this screen calls this first;
     * otherwise digits would keep landing in the previously bound field. The field is made
     * selectable so it can show a selection without the system keyboard. The raw input type value
     * is applied as is.
     */
    public void updateKeyboardConnection(EditText editText) {
        editText.setRawInputType(16);
        editText.setTextIsSelectable(true);
        InputConnection ic = editText.onCreateInputConnection(new EditorInfo());
        mKeyBoard.setInputConnection(ic);
    }

    private void startComponents() {

        AppBanner.exibirBannerDev(this);

        mKeyBoard = (KeyBoard) findViewById(R.id.MainActivity_Keyboard);

        mCodeOneEt = (CustomEditPIN) findViewById(R.id.MainActivity_Digito1);
        mCodeTwoEt = (CustomEditPIN) findViewById(R.id.MainActivity_Digito2);
        mCodeThreeEt = (CustomEditPIN) findViewById(R.id.MainActivity_Digito3);
        mCodeFourEt = (CustomEditPIN) findViewById(R.id.MainActivity_Digito4);

        // The confirm key on the custom keyboard is routed to the keyboard's own
        // callButtonConfirm; the view is looked up again by id on each click.
        mKeyBoard.findViewById(R.id.button_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyBoard keyboard = (KeyBoard) findViewById(R.id.MainActivity_Keyboard);
                        keyboard.callButtonConfirm();
                    }

                });

        // Delete on an empty second field steps back to the first. For example, with "1" in field
        // one, delete in field two rebinds the keyboard to field one and selects its digit, so the
        // next key replaces it. Consuming the event (returning true) stops further handling of
        // that key.
        mCodeTwoEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL && mCodeTwoEt.getText().toString().length() == 0) {
                    updateKeyboardConnection(mCodeOneEt);
                    mCodeOneEt.requestFocus();
                    mCodeOneEt.selectAll();
                    return true;
                } else
                    return false;

            }
        });

        // Same backward step, from the third field to the second.
        mCodeThreeEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL && mCodeThreeEt.getText().toString().length() == 0) {
                    updateKeyboardConnection(mCodeTwoEt);
                    mCodeTwoEt.requestFocus();
                    mCodeTwoEt.selectAll();
                    return true;
                } else
                    return false;

            }
        });

        // Same backward step, from the fourth field to the third; the first field has no such
        // listener because there is nowhere to go back to.
        mCodeFourEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL && mCodeFourEt.getText().toString().length() == 0) {
                    updateKeyboardConnection(mCodeThreeEt);
                    mCodeThreeEt.requestFocus();
                    mCodeThreeEt.selectAll();
                    return true;
                } else
                    return false;

            }
        });

        // Forward advance: once a digit is present, the keyboard and focus move to the next field.
        // Clearing a field does not trigger a move because the length check fails.
        mCodeOneEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCodeOneEt.getText().toString().length() > 0) {
                    updateKeyboardConnection(mCodeTwoEt);
                    mCodeTwoEt.requestFocus();
                }
            }
        });

        mCodeTwoEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCodeTwoEt.getText().toString().length() > 0) {
                    updateKeyboardConnection(mCodeThreeEt);
                    mCodeThreeEt.requestFocus();
                }
            }

        });

        mCodeThreeEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCodeThreeEt.getText().toString().length() > 0) {
                    updateKeyboardConnection(mCodeFourEt);
                    mCodeFourEt.requestFocus();
                }
            }
        });

        mCodeFourEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length check skips the change event fired when limpaCampos empties this
                // field, so clearing never counts as an entry.
                if (s.length() > 0) {
                    // For digits 1, 2, 3, 4 typed in order, this gives "1234".
                    String senha = mCodeOneEt.getText().toString() + mCodeTwoEt.getText().toString() + mCodeThreeEt.getText().toString() + mCodeFourEt.getText().toString();

                    if (mFinalCode.equals("")) {
                        // A code already present in the table is rejected. mFinalCode stays empty,
                        // so the next entry is again treated as a first entry.
                        if(confirmaRepetido(senha)){
                            limpaCampos();
                            Toast.makeText(FuncionarioSenhaActivity.this, FuncoesUteis.getString(R.string.codigo_batida_repetido), Toast.LENGTH_LONG).show();
                        }else{
                            mFinalCode = senha;
                            showMsgToConfirm();
                        }
                    } else {
                        // Second pass: the new entry is compared with the stored first entry.
                        mFinalCodeConfirmation = senha;
                        if (mFinalCodeConfirmation.equals(mFinalCode)) {

                            // The code is saved locally before replication is set up. If Save
                            // throws, the toast shows the message, replication never starts, and
                            // mFinalCode remains set for another confirmation attempt.
                            mFuncionario.setMobileCodigoBatida(mFinalCode);
                            try {
                                mFuncionario.Save();
                                mAlterar.setCodigoBatida(mFinalCode);
                                mAlterar.setConfig(((FuturaMobilePontoApplication)MobileApp.getInstance()).getConfig());
                                mAlterar.setFuncionarioId(mFuncionario.getId().toString());

                                // Only the success callback closes the screen. On error nothing
                                // happens here, so the user remains on this screen.
                                mAlterar.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                                    @Override
                                    public void OnSucesso() {
                                        finishAndReturn(mFuncionario.getId());
                                    }

                                    @Override
                                    public void OnErro(String msg) {

                                    }
                                });

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAlterar.execute(FuncionarioSenhaActivity.this);
                                    }
                                });
                            } catch (Exception e) {
                                Toast.makeText(FuncionarioSenhaActivity.this, "" + e.getMessage(), Toast.LENGTH_LONG).show();
                            }


                        } else {
                            // On a mismatch both entries are cleared, so the user starts over from
                            // the first entry. The error text shows for 2000 ms before the prompt
                            // returns.
                            mTextView.setText(FuncoesUteis.getString(R.string.SenhaNaoIgual));
                            mFinalCode = "";
                            mFinalCodeConfirmation = "";

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mTextView.setText(String.format(FuncoesUteis.getString(R.string.CadastrandoCodigoPara), mFuncionario.getRazaoSocial()));
                                }
                            }, 2000);
                        }
                    }

                    // After every complete four-digit entry, whatever the outcome, the fields are
                    // emptied and input returns to the first field.
                    limpaCampos();
                }
            }
        });
    }

    /**
     * Empties all four fields, then rebinds the keyboard to the first field and focuses it. The
     * text watchers do not move focus, because each one sees an empty field.
     */
    private void limpaCampos() {

        mCodeOneEt.setText("");
        mCodeThreeEt.setText("");
        mCodeTwoEt.setText("");
        mCodeFourEt.setText("");

        updateKeyboardConnection(mCodeOneEt);
        mCodeOneEt.requestFocus();
    }

    /**
     * Returns true when any row in cadastro_funcionario_ponto already has this
     * mobile_codigo_batida, including this employee's own stored code. If the query throws, the
     * cursor stays null and the result is false.
     */
    private Boolean confirmaRepetido(String codigo){
        Cursor cursor = null;
        Boolean existeCodigo =  false;
        try {
            cursor = BaseDados.getInstance().select("select _id from cadastro_funcionario_ponto where mobile_codigo_batida = ? ; ", new String[]{codigo});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null && cursor.moveToFirst()) {
            existeCodigo =  true;
        }
        if (cursor != null) cursor.close();

        return existeCodigo;
    }

    /**
     * Always returns RESULT_OK. Only when the caller passed FUNCIONARIO_NOVO as true does the
     * result also carry the employee id and the SENHA_FROM_NEW_EMPLOYEE flag.
     */
    private void finishAndReturn(Integer funcionarioId) {

        boolean isNovo = false;

        if (getIntent() != null) {
            isNovo = getIntent().getBooleanExtra(FuncionarioConsultaActivity.FUNCIONARIO_NOVO, false);
        }

        Intent result = new Intent();
        if (isNovo) {
            result.putExtra(FuncionarioConsultaActivity.FUNCIONARIO_ID_NOVO, funcionarioId);
            result.putExtra(FuncionarioConsultaActivity.SENHA_FROM_NEW_EMPLOYEE, true);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private void showMsgToConfirm() {
        mTextView.setText(FuncoesUteis.getString(R.string.ConfirmeSuaSenha));
    }

    /**
     * Returns true without calling super, so nothing is added to the menu here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_funcionario_senha;
    }
}
