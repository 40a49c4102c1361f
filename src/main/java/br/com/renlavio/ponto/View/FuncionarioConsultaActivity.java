/*
 * Lists employees from a local database query and lets the user act on each one: set a clock-in
 * password, send the record to the server, register face recognition or scan a card code. The
 * cursor in mCursor is the shared state. funcionariosConsulta swaps it, the adapter reads it row
 * by row, and tapping a card moves it to pick the employee id. Screens started from here return
 * through onActivityResult by request code, which chains employee creation into password setup and
 * then into sending to the server. The search dialog changes the filters on mConsulta and calls
 * back to trigger a new query.
 */
package br.com.renlavio.ponto.View;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ponto.Activity.BaseActivityPonto;
import br.com.renlavio.ponto.Application.FuturaMobilePontoApplication;
import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario;
import br.com.renlavio.ponto.Cadastro.Repn;
import br.com.renlavio.ponto.CadastroReconhecimentoFacial.CadastroReconhecimentoFacialActivity;
import br.com.renlavio.ponto.Camera2.QRCodeCaptureActivity;
import br.com.renlavio.ponto.ConsultaDB.FuncionarioPontoConsultaDB;
import br.com.renlavio.ponto.Dialog.FuncionarioFiltrosDialog;
import br.com.renlavio.ponto.Dialog.FuncionarioOpcoesDialog;
import br.com.renlavio.ponto.Funcoes.AppBanner;
import br.com.renlavio.ponto.R;
import br.com.renlavio.ponto.ReconhecimentoFacial.data.PersonDB;
import br.com.renlavio.ponto.ReconhecimentoFacial.domain.PersonUseCase;
import br.com.renlavio.ponto.replicador.ControleReplicacaoAlterarCodigoCartao;
import br.com.renlavio.ponto.replicador.core.ControleReplicacaoEnvioRegistro;
import br.com.renlavio.ponto.replicador.core.ReplicadorSincronoRunnable;

import futura.android.application.br.MobileApp;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.dialog.FiltrosDialog;

public class FuncionarioConsultaActivity extends BaseActivityPonto implements FiltrosDialog.FiltrosDialogListener, View.OnClickListener {

    /**
     * Request codes for startActivityForResult. The card-scan flow uses the literal 1, so these
     * values must stay distinct from 1 and from each other.
     */
    public static final int REQUEST_NEW_EMPLOYEE = 3;
    public static final int REQUEST_ID_SENHA = 4;

    /**
     * Intent extra keys shared with the screens this activity starts. FUNCIONARIO_ID_NOVO is read
     * from the results of both the registration screen and the password screen.
     */
    public static String FUNCIONARIO_ID_NOVO = "funcionario_id_novo";
    public static String FUNCIONARIO_ID_SENHA = "funcionario_id_senha";
    public static String FUNCIONARIO_NOVO = "funcionario_novo";
    public static String  SENHA_FROM_NEW_EMPLOYEE = "senha_from_new_employee";

    private RecyclerView mRecyclerView;
    private FuncionarioPontoConsultaDB mConsulta;
    /**
     * Current result of mConsulta.Consulta(). It is null until the first successful query, and
     * while it is null the adapter reports zero items.
     */
    private Cursor mCursor;
    private Menu mMenu;
    /**
     * Holds the single REPN row loaded in onCreate. Its company and face-recognition flag decide
     * what the option dialog offers and who may register a face.
     */
    private Repn mRepn;
    /**
     * Used only to look up, and for face registration to remove, an employee's stored face record
     * by employee id.
     */
    private PersonDB personDB = new PersonDB();
    private PersonUseCase personUseCase = new PersonUseCase(personDB);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mConsulta must exist before initComponents and the first query, because both the filter
        // dialog and funcionariosConsulta use it.
        mConsulta = new FuncionarioPontoConsultaDB();
        initComponents();
        funcionariosConsulta();
        // Created after the first query. Binding rows never reads mRepn; only the click and option
        // handlers do.
        mRepn = new Repn();
        try {
            // Only the first REPN row is read. A failure here is caught so the list still opens,
            // leaving mRepn as constructed.
            mRepn.LoadDB("SELECT * FROM REPN LIMIT 1",new String[]{});
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()){
            case R.id.Funcionario_fabNovo:
                // Creating an employee requires a network connection; without one only a short
                // toast is shown.
                if (FuncoesUteis.isConnectedToNetWork(this)) {
                    novoFuncionario();
                } else
                    Toast.makeText(this, getString(R.string.sem_rede), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The cursor is replaced, the adapter is refreshed and the old cursor closed. On failure the
     * previous cursor stays in place and the error is shown in a long toast.
     */
    private void funcionariosConsulta(){
        try {
            Cursor vAnterior = mCursor;
            mCursor = mConsulta.Consulta();
            notifyDataSetChanged();
            // The old cursor is closed only after the adapter has been told to rebind from the new
            // one, so no bind reads a closed cursor.
            if (vAnterior != null) vAnterior.close();
        } catch (Exception e) {
            Toast.makeText(this, FuncoesUteis.getString(R.string.Erro)+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void initComponents(){
        mRecyclerView = findViewById(R.id.FuncionarioSenha_rvFuncionarios);
        // Tablets get a three-column grid and phones a single-column list; the same adapter serves
        // both.
        if (FuncoesUteis.isDispositivoTablet(this))
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        else
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is attached before any query has run, which works because getItemCount
        // treats a null cursor as empty.
        mRecyclerView.setAdapter(new FuncionarioAdapter());
        findViewById(R.id.Funcionario_fabNovo).setOnClickListener(this);
        AppBanner.exibirBannerDev(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_funcionario_consulta;
    }

    /**
     * Guarded because notifyDataSetChanged is reachable from any requery, and it only makes sense
     * once an adapter has been attached.
     */
    public void notifyDataSetChanged(){
        if(mRecyclerView.getAdapter() != null){
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        getMenuInflater().inflate(R.menu.menu_funcionario, aMenu);
        mMenu = aMenu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem aItem) {
            switch (aItem.getItemId()){
                case R.id.menu_pesquisa:
                    abrirFiltros();
                    break;
                case R.id.menu_atualizar:
                    funcionariosConsulta();
                    break;
        }
        // Handled items still fall through to the superclass, whose return value is passed back.
        return super.onOptionsItemSelected(aItem);
    }

    /**
     * The dialog gets mConsulta so it can change the query's filters, and this activity as
     * listener so onSetFiltro can requery. Showing it is posted to the search item's view, so it
     * runs on the UI thread after the work already queued for that view.
     */
    private void abrirFiltros() {
        final FuncionarioFiltrosDialog dialog = new FuncionarioFiltrosDialog(this,
                                                                             this,
                                                                             mConsulta,
                                                                             findViewById(R.id.menu_pesquisa));
        findViewById(R.id.menu_pesquisa).post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    @Override
    public void onSetFiltro() {
        funcionariosConsulta();
    }


    /**
     * Loads the employee by _id, and does nothing if no row matches. The employee must belong to
     * the REPN company and use one of the two listed mobile modes. Each failed check throws an
     * Exception carrying a string resource, which the catch logs and shows as a warning. For
     * example, an employee of company 2 on a REPN of company 1 shows
     * funcionario_nao_pertence_a_empresa. When removerPessoa is true, the stored face is deleted
     * before the registration screen opens.
     */
    private void cadastrarReconFacial(int pFuncoinarioID, boolean removerPessoa) {
        try {
            CadastroPontoFuncionario funcionario = new CadastroPontoFuncionario();
            if (funcionario.LoadDB(" _id = '" + pFuncoinarioID +"'")) {
                if (funcionario.getEmpresa().equals(mRepn.getEmpresaInteger())) {
                    if (funcionario.getUtilizaPontoMobile() == CadastroPontoFuncionario.UtilizaPontoMobileTipo.PONTO_MOBILE_APP_PESSOAL
                            || funcionario.getUtilizaPontoMobile() ==  CadastroPontoFuncionario.UtilizaPontoMobileTipo.SOMENTE_PONTO_MOBILE) {

                        //Verifica se já possui reconhecimento facial cadastrado e deve ser removido
                        if (removerPessoa) personUseCase.removePerson(funcionario.getId());

                        Intent vIntent = new Intent(this, CadastroReconhecimentoFacialActivity.class);
                        vIntent.putExtra("funcionarioID", funcionario.getId());
                        startActivity(vIntent);
                    } else {
                        throw new Exception(getString(R.string.funcionario_nao_autorizado));
                    }
                } else {
                    throw new Exception(getString(R.string.funcionario_nao_pertence_a_empresa));
                }
            }
        } catch (Exception ex) {
            Log.e("PONTO", "Stack", ex);
            MensagemView.show(this, ex.getMessage(), MensagemView.MensageTipo.AVISO);
        }

    }

    /**
     * Builds a replication job for one employee and runs it with this activity as context. On
     * success, a non-empty result list counts as sent and the list is requeried. An empty result
     * and an error both show the same ErroEnviarFuncionario message.
     */
    private void enviaFuncionarioServidor(int id){
        final ControleReplicacaoEnvioRegistro replicadorEnvio = new ControleReplicacaoEnvioRegistro();
        replicadorEnvio.BuscaCadastroFuncionario(id);
        replicadorEnvio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if(replicadorEnvio.getResultado().size() > 0){
                    funcionariosConsulta();
                }else {
                    MensagemView.show(FuncionarioConsultaActivity.this,
                                      getText(R.string.ErroEnviarFuncionario).toString(),
                                      MensagemView.MensageTipo.ERRO);;
                }
            }

            @Override
            public void OnErro(String pErro) {
                MensagemView.show(FuncionarioConsultaActivity.this,
                                  getText(R.string.ErroEnviarFuncionario).toString(),
                                  MensagemView.MensageTipo.ERRO);
            }
        });
        replicadorEnvio.execute(FuncionarioConsultaActivity.this);
    }

    /**
     * The new id comes back under REQUEST_NEW_EMPLOYEE and is handled in onActivityResult.
     */
    private void novoFuncionario(){
        Intent intent = new Intent(this, FuncionarioCadastroActivity.class);
        startActivityForResult(intent, REQUEST_NEW_EMPLOYEE);
    }

    /**
     * Passes the id and the new-employee flag in a bundle. The result returns as REQUEST_ID_SENHA,
     * where a FUNCIONARIO_ID_NOVO extra triggers sending the employee to the server.
     */
    private void cadastrarSenhaBatida(int pFuncionario, boolean pNovoFuncionario) {
        Intent vIntent = new Intent(this, FuncionarioSenhaActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(FUNCIONARIO_ID_SENHA, pFuncionario);
        bundle.putBoolean(FUNCIONARIO_NOVO, pNovoFuncionario);
        vIntent.putExtras(bundle);
        startActivityForResult(vIntent, REQUEST_ID_SENHA);
    }

    /**
     * Opens the QR scanner in card-registration mode. The employee id travels with the request, so
     * it comes back beside the scanned code under request code 1.
     */
    private void cadastrarCodigoCartao(int pFuncionario) {
        Intent vIntent = new Intent(this, QRCodeCaptureActivity.class);
        vIntent.putExtra("qr_code_cadastro_cartao", true);
        vIntent.putExtra(FUNCIONARIO_ID_SENHA, pFuncionario);
        startActivityForResult(vIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; any other result code leaves the list untouched.
        if(resultCode == RESULT_OK){
            if(requestCode == 1){
                if (data != null){
                    final String finalVCodigo = data.getStringExtra("qr_code_codigo");
                    // Falls back to -1 when the extra is absent, and that value is still sent as
                    // the employee id string.
                    final int vIdFuncionario = data.getIntExtra(FUNCIONARIO_ID_SENHA, -1);

                    // The new card code goes to the server first. The local record is loaded,
                    // updated and saved only when the server reports returnValue true, and then
                    // finish() closes this screen.
                    final ControleReplicacaoAlterarCodigoCartao vAlterar = new ControleReplicacaoAlterarCodigoCartao();
                    vAlterar.setCodigoBatida(finalVCodigo);
                    vAlterar.setConfig(((FuturaMobilePontoApplication) MobileApp.getInstance()).getConfig());
                    vAlterar.setFuncionarioId(String.valueOf(vIdFuncionario));

                    vAlterar.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {
                            if (vAlterar.getRegistros().returnValue){
                                CadastroPontoFuncionario funcionario = new CadastroPontoFuncionario();
                                try {
                                    funcionario.LoadDB(Integer.valueOf(vIdFuncionario));
                                    funcionario.setCodigoCartao(finalVCodigo);
                                    funcionario.Save(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }else if (vAlterar.getRegistros().pErros.contains("UNQ_CADASTRO_FUNCIONARIO_2")){
                                // Posted through runOnUiThread so the dialog is shown on the UI
                                // thread, whichever thread runs the callback.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MensagemView.show(FuncionarioConsultaActivity.this, "Código de cartão já cadastrado para outro funcionário!", MensagemView.MensageTipo.ERRO);
                                    }
                                });
                            }
                        }

                        @Override
                        public void OnErro(String pErro) {
                            Log.d("ALTERAR_CODIGO", pErro);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MensagemView.show(FuncionarioConsultaActivity.this, pErro, MensagemView.MensageTipo.ERRO);
                                }
                            });
                        }
                    });

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            vAlterar.execute(FuncionarioConsultaActivity.this);
                        }
                    });

                }
                // Requeries the list whether or not the scanner returned data.
                funcionariosConsulta();
            }

            if (requestCode == REQUEST_NEW_EMPLOYEE){
                if (data != null) {
                    // An id of 0, or a missing extra, means no employee was created. Otherwise the
                    // flow continues into password setup with pNovoFuncionario set to true.
                    int idCadastrado = data.getIntExtra(FUNCIONARIO_ID_NOVO, 0);
                    if (idCadastrado != 0)
                        cadastrarSenhaBatida(idCadastrado, true);
                }
            }

            if (requestCode == REQUEST_ID_SENHA){
                if (data != null) {
                    // The key must be present and the id non-zero before the employee is sent to
                    // the server. The list is requeried in every case.
                    if (data.getExtras() != null && data.getExtras().containsKey(FUNCIONARIO_ID_NOVO)){
                        int idCadastrado = data.getIntExtra(FUNCIONARIO_ID_NOVO, 0);
                        if (idCadastrado != 0)
                            enviaFuncionarioServidor(idCadastrado);
                    }
                }
                funcionariosConsulta();
            }
        }
    }

    /**
     * Rows are read directly from mCursor at bind time and are not copied. After a requery,
     * notifyDataSetChanged makes every row rebind from the new cursor.
     */
    public class FuncionarioAdapter extends RecyclerView.Adapter<ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup aParent, int i) {

            CardView cardView = (CardView) LayoutInflater.from(aParent.getContext()).inflate(R.layout.funcionario_item, aParent, false);
            ViewHolder holder = new ViewHolder(cardView);

            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder aHolder, final int position) {
            // The shared cursor is moved to this row before any column is read, because binding
            // other rows and click handlers move it too.
            mCursor.moveToPosition(position);
            String mecanismo = mCursor.getString(mCursor.getColumnIndex("mobile_codigo_batida"));
            String senha = FuncoesUteis.getString(R.string.senha_ja_cadastrada);
            String pis = mCursor.getString(mCursor.getColumnIndex("pis"));
            String situacao;
            // The status comes from mobile_codigo_batida. For example, null or "" gives
            // senha_nao_cadastrada, while "1234" gives senha_ja_cadastrada.
            if(mecanismo == null || mecanismo.equals("")){
                situacao = FuncoesUteis.getString(R.string.senha_nao_cadastrada);
            }else {
                situacao = senha;
            }

            // An empty or null PIS is shown as a fixed placeholder text.
            if (pis == null || pis.equals("")) {
                pis = "não informado";
            }

            TextView textView = aHolder.mCardView.findViewById(R.id.FuncionarioItem_Nome);
            textView.setText(mCursor.getString(mCursor.getColumnIndex("fantasia")));

            textView = aHolder.mCardView.findViewById(R.id.FuncionarioItem_PIS);
            textView.setText(pis);

            textView = aHolder.mCardView.findViewById(R.id.FuncionarioItem_Situacao);
            textView.setText(situacao);

            aHolder.mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captured position and moves the cursor back to it, since other
                    // rows may have been bound in between.
                    mCursor.moveToPosition(position);

                    // The dialog gets the name, the id, the REPN face-recognition flag, and
                    // whether a face record already exists for this id.
                    FuncionarioOpcoesDialog.show(FuncionarioConsultaActivity.this,
                                                 mCursor.getString(mCursor.getColumnIndex("fantasia")),
                                                 mCursor.getInt(mCursor.getColumnIndex("_id")),
                                                 mRepn.getMobileBatidaReconFacial(),
                                                 (personUseCase.getPerson(mCursor.getInt(mCursor.getColumnIndex("_id"))) != null),
                                                 new FuncionarioOpcoesDialog.Listener() {
                        @Override
                        public void onGetFuncionarioOpcao(int aOpcao) {
                            // The id is read from the cursor's current row when an option is
                            // chosen, not when the card was tapped.
                            int funcionarioId = mCursor.getInt(mCursor.getColumnIndex("_id"));
                            switch (aOpcao){
                                case R.id.DialogFuncionarioOpcoes_LytCadastroSenhaBatida:
                                    cadastrarSenhaBatida(funcionarioId, false);
                                    break;
                                case R.id.DialogFuncionarioOpcoes_LytCadastroEnviarServidor:
                                    enviaFuncionarioServidor(funcionarioId);
                                    break;
                                case R.id.DialogFuncionarioOpcoes_LytCadastroReconFacial:
                                    // Checked again at selection time, so the face registration
                                    // flow knows whether an existing face must be removed first.
                                    boolean removerPessoa = personUseCase.getPerson(mCursor.getInt(mCursor.getColumnIndex("_id"))) != null;
                                    cadastrarReconFacial(funcionarioId, removerPessoa);
                                    break;
                                case R.id.DialogFuncionarioOpcoes_LytCadastroCodigoCartao:
                                    cadastrarCodigoCartao(funcionarioId);
                                    break;
                            }
                        }

                        @Override
                        public void onErro(Exception ex) {
                            Toast.makeText(FuncionarioConsultaActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero items while no query has succeeded yet.
            return mCursor == null ? 0 : mCursor.getCount();
        }
    }

    /**
     * Keeps only the card; the three text views are looked up inside it on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        CardView mCardView;

        ViewHolder(CardView aCardView) {
            super(aCardView);
            mCardView = aCardView;
        }
    }

    private enum DialogOptions{
        CADASTRO_CODIGO_CARTAO,
        CADASTRO_SENHA
    }

}
