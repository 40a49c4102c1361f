/*
 * A screen that makes the user pick one or more sales groups for a customer, saves each pick as a
 * link row, and then tells the caller through a broadcast kept inside the app. execute registers a
 * one-shot receiver on the calling activity, resets a flag on that activity's intent and opens
 * this screen with the id. onClick reads the fragment's selection, saves one GrupoVendasItem per
 * group, broadcasts and finishes. The receiver then unregisters itself and calls the listener's
 * onFinish once. Back is blocked with a warning, so saving a non-empty selection is the only way
 * this code closes the screen.
 */
package melbeTec.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import br.com.futura.genericmodel.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import melbeTec.bd.cadastro.GrupoVendaItemDB;
import melbeTec.fragment.ClienteGrupoVendaFrag;
import melbeTec.model.geral.GrupoVendasItem;

import java.util.ArrayList;

public class ClienteGrupoVendaView extends BaseActivity implements ClienteGrupoVendaFrag.Listener, View.OnClickListener {


    /**
     * Extra key under which execute passes the id; onClick reads it back with getInt and stores it
     * as the fk_cadastro of every saved row.
     */
    public static final String CLIENTE_ID = "consulta_online_cliente_id";

    private static final String GRUPO_VENDA_CONTROLE_OBJECT = "GRUPO_VENDA_control_object";

    private FloatingActionButton btnGravar;

    /**
     * Action string shared by the receiver's filter in execute and the broadcast in onClick; the
     * two must match or onFinish never runs.
     */
    private static final String GRUPO_VENDA_INTENT_FILTER = "lista_venda_intent_filter";

    public static final String GRUPO_VENDA_EMPRESA_ID = "GRUPO_VENDA_empresa_id";

    /**
     * Flag kept on the caller's intent, not on this screen, so the receiver can tell whether
     * onFinish already ran for this call of execute.
     */
    public static final String GRUPO_VENDA_EXECUTOU = "list_venda_executou";

    /**
     * Must be called on a live activity, since the receiver is registered on pActivity and
     * pListener is called from it once the selection is saved.
     */
    public static void execute(final Activity pActivity, Integer pEmpresaId, IOnGrupoVenda pListener) {

        BroadcastReceiver vBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first makes the receiver one-shot: a later broadcast cannot reach
                // it again.
                pActivity.unregisterReceiver(this);
                if (intent != null) {
                    // If the flag is already true, onFinish already ran for this call, so a second
                    // delivery does nothing.
                    if(pActivity.getIntent().getBooleanExtra(GRUPO_VENDA_EXECUTOU, false)){
                        return;
                    }
                    pActivity.getIntent().putExtra(GRUPO_VENDA_EXECUTOU, true);
                    pListener.onFinish();
                }
            }
        };

        // Reset before registering so a true left by an earlier call of execute does not block
        // this call's onFinish.
        pActivity.getIntent().putExtra(GRUPO_VENDA_EXECUTOU, false);

        // RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and keeps other apps from sending to
        // this receiver; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pActivity.registerReceiver(vBroadcastReceiver, new IntentFilter(GRUPO_VENDA_INTENT_FILTER), Context.RECEIVER_NOT_EXPORTED);
        } else {
            pActivity.registerReceiver(vBroadcastReceiver, new IntentFilter(GRUPO_VENDA_INTENT_FILTER));
        }

        Intent vIntent = new Intent(pActivity, ClienteGrupoVendaView.class);
        vIntent.putExtra(CLIENTE_ID, pEmpresaId);
        pActivity.startActivity(vIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FuncoesUteis.setViewScreen(this,R.layout.activity_grupo_venda, FuncoesUteis.getOrientation(this));

        setTitle(R.string.Grupo_Venda);
        FuncoesUteis.setToolbar(this, R.drawable.ic_cliente_titulo);

        btnGravar = (FloatingActionButton)findViewById(R.id.ClienteGrupoVendasView_Finalizar);
        btnGravar.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {

        // super is not called, so Back never closes the screen; it only repeats the warning.
        MensagemView.show(this, R.string.necessario_selecionar_grupovenda, MensagemView.MensageTipo.AVISO);
    }

    @Override
    public void onClick(View v) {
        // The cast and the lookup rely on the layout holding a ClienteGrupoVendaFrag under
        // fragGrupoVenda.
        ArrayList<Integer> vGrupoVendas = ((ClienteGrupoVendaFrag) getSupportFragmentManager().findFragmentById(R.id.fragGrupoVenda)).getGrupoVendaRetorno();

        GrupoVendaItemDB vGrupoDB = new GrupoVendaItemDB();

        // With an empty selection nothing is saved and no broadcast is sent; the user only gets
        // the warning.
        if (vGrupoVendas.size() > 0){

            for (int i = 0; i < vGrupoVendas.size(); i++) {
                GrupoVendasItem vGrupo = new GrupoVendasItem();
                vGrupo.setfk_cadastro_grupo_vendaInteger(vGrupoVendas.get(i));
                vGrupo.setFk_cadastroInteger(getIntent().getExtras().getInt(CLIENTE_ID));
                // A failed save shows its error and the screen stays, with no broadcast.
                try {
                    vGrupoDB.save(vGrupo);
                } catch (Exception e) {
                    e.printStackTrace();
                    MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    return;
                }
            }

            Intent vBroadcastIntent = new Intent(GRUPO_VENDA_INTENT_FILTER);
            // Limiting the broadcast to this package pairs with the not-exported receiver, so only
            // this app's receiver gets it.
            vBroadcastIntent.setPackage(getPackageName());
            sendBroadcast(vBroadcastIntent);
            // The screen closes only after the broadcast is sent, so the caller learns of the save
            // whether or not it is in front.
            finish();

        }else{
            MensagemView.show(this, R.string.necessario_selecionar_grupovenda, MensagemView.MensageTipo.AVISO);
        }
    }


    /**
     * Callback for execute; onFinish runs on the caller's side after the groups are saved.
     */
    public interface IOnGrupoVenda {

        void onFinish();
    }

}
