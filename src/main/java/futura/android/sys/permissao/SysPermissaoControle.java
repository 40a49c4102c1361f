/*
 * Tracks runtime permission requests made through an activity so that each caller's callback fires
 * once every permission it asked for has an answer. SolicitarPermissao notes which names are
 * already granted and calls OnSucesso at once if all of them are. Otherwise it asks Android for
 * every name and queues a Permissoes entry. The activity must forward its permission results to
 * SetResult, which files each answer into the matching queued entries, then fires and drops each
 * entry whose names are all answered.
 */
package futura.android.sys.permissao;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class SysPermissaoControle {
    /**
     * Request code passed to requestPermissions; SetResult ignores results that carry any other
     * code.
     */
    private final int cSysPermissaoControle = 3564598;
    /**
     * Pending requests; an entry leaves only in SetResult, once all of its names are answered.
     */
    private ArrayList<Permissoes> ListaPermicoes;

    public SysPermissaoControle( ){
        ListaPermicoes = new ArrayList<>();
    }

    /**
     * Only checks and never prompts: true only when the permission is currently granted.
     */
    public boolean VerificaPermissao( Activity pActivity, String pNomePermissao ){
        boolean mRetorno = false;

        Log.i("VerificaPermissao", "checkForPermissions" );
        if ( pActivity.checkSelfPermission( pNomePermissao ) != PackageManager.PERMISSION_GRANTED ) {
            Log.i("VerificaPermissao", "Sem Permissao");
        }
        else {
            Log.i("VerificaPermissao", "Já Ok");
            mRetorno =  true;
        }
        return mRetorno;
    }

    public void SolicitarPermissao(Activity pActivity, String pNomePermissao, OnPermissaoFinish pOnFinish){
        SolicitarPermissao(pActivity, new ArrayList<>(Arrays.asList(pNomePermissao)), pOnFinish);
    }

    /**
     * Example: asking for CAMERA and one other permission, with CAMERA already granted, puts
     * CAMERA in PermissaoConcedida (1 of 2), so both names are requested and the entry is queued;
     * if the other comes back denied, SetResult counts 1 + 1 == 2 and calls OnErro.
     */
    public void SolicitarPermissao(Activity pActivity, ArrayList<String> pNomePermissoes, OnPermissaoFinish pOnFinish) {
        Permissoes mPermissoes = new Permissoes();
        mPermissoes.Permissao= pNomePermissoes;
        mPermissoes.OnFinish = pOnFinish;
        Log.i("SolicitarPermissao", "checkForPermissions" );

        for(String mNomePermissao : pNomePermissoes){
            if ( pActivity.checkSelfPermission( mNomePermissao ) != PackageManager.PERMISSION_GRANTED ) continue;
            mPermissoes.PermissaoConcedida.add(mNomePermissao);
        }

        // When every name is already granted, the callback runs synchronously and nothing is
        // requested or queued.
        if (pNomePermissoes.size() == mPermissoes.PermissaoConcedida.size()) {
            Log.i("SolicitarPermissao", "Já Ok");
            if (pOnFinish!=null) pOnFinish.OnSucesso();
            return;
        }
        else
            pActivity.requestPermissions( pNomePermissoes.toArray( new String[pNomePermissoes.size()] ), cSysPermissaoControle );

        ListaPermicoes.add(mPermissoes);
    }

    public void SetResult(int requestCode, String permissions[], int[] grantResults) {
        Log.i("SetResult", "Verificando requestcode");
        if (cSysPermissaoControle != requestCode){
            return;
        }
        Log.i("SetResult", "Verificando permissao");
        // An empty result leaves every pending entry queued, with no callback.
        if (permissions.length <=0 || grantResults.length <=0){
            return;
        }
        // Each answered name is matched, ignoring case, against every queued entry, so one answer
        // updates all requests that share that permission.
        for (int i=0; i<permissions.length; i++){
            for(Permissoes mPermissoes : ListaPermicoes){
                for(String mPermissao : mPermissoes.Permissao) {
                    if (mPermissao.equalsIgnoreCase(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            // Names that were already granted are requested again, so their
                            // answers arrive here too; the contains checks keep each name counted
                            // once.
                            if (!mPermissoes.PermissaoConcedida.contains((permissions[i]))) {
                                mPermissoes.PermissaoConcedida.add(permissions[i]);
                            }
                            Log.i("SetResult", "OK");
                        } else {
                            if (!mPermissoes.PermissaoNegada.contains((permissions[i]))) {
                                mPermissoes.PermissaoNegada.add(permissions[i] );
                            }
                            Log.i("SetResult", "Negado");
                        }
                    }
                }
            }
        }
        // Walks backwards because entries are removed inside the loop; any denial gives OnErro,
        // otherwise OnSucesso.
        for(int i = ListaPermicoes.size() -1; i>=0; i--){
            Permissoes mPermissoes = ListaPermicoes.get(i);
            if ( (mPermissoes.PermissaoConcedida.size() + mPermissoes.PermissaoNegada.size()) == mPermissoes.Permissao.size() ) {
                if (mPermissoes.OnFinish != null) {
                    if (mPermissoes.PermissaoNegada.size() > 0) {
                        mPermissoes.OnFinish.OnErro();
                    } else {
                        mPermissoes.OnFinish.OnSucesso();
                    }
                }
                ListaPermicoes.remove(mPermissoes);
            }
        }
    }
    /**
     * OnSucesso runs when every permission in the request is granted, OnErro when at least one is
     * denied.
     */
    public interface OnPermissaoFinish{
        void OnSucesso();
        void OnErro();
    }
    /**
     * State for one request; SolicitarPermissao sets Permissao, while both answer lists start
     * empty.
     */
    public class Permissoes{
        public ArrayList<String> Permissao;
        public ArrayList<String> PermissaoConcedida;
        public ArrayList<String> PermissaoNegada;
        public SysPermissaoControle.OnPermissaoFinish OnFinish;

        public Permissoes(){
            PermissaoConcedida = new ArrayList<String>();
            PermissaoNegada = new ArrayList<String>();
        }
    }
}
