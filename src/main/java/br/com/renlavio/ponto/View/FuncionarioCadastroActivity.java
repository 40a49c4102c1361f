/*
 * The company and schedule are picked through EmpresaDialog and HorarioDialog; each stores the
 * chosen id in a field and shows it on its view. The save menu item calls salvar, which fills a
 * new CadastroPontoFuncionario from the text fields and those ids, validates, saves, and returns
 * the new id to the caller. Dialog errors show as error messages, while validation or save errors
 * show as warnings and keep the form open.
 */
package br.com.renlavio.ponto.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario;
import br.com.renlavio.ponto.Dialog.replicacao.EmpresaDialog;
import br.com.renlavio.ponto.Dialog.replicacao.HorarioDialog;
import br.com.renlavio.ponto.R;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

/**
 * The new-employee form: name, CPF, RG, PIS, e-mail, and the company and schedule picked from the
 * server. Saved locally (a new negative id), it answers the id as funcionario_id_novo.
 */
public class FuncionarioCadastroActivity extends AppCompatActivity
{
   /**
    * Null until a company is picked; salvar refuses to save without it.
    */
   private Integer mEmpresa;
   /**
    * May stay null; it is passed on as it is.
    */
   private Integer mHorario;

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_funcionario_cadastro);
      setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

      // The lists are fetched only when the field is tapped.
      findViewById(R.id.FuncionarioCadastro_Empresa).setOnClickListener(v -> escolherEmpresa());
      findViewById(R.id.FuncionarioCadastro_Horario).setOnClickListener(v -> escolherHorario());
   }

   private void escolherEmpresa()
   {
      try
      {
         EmpresaDialog.show(this, new EmpresaDialog.Listener()
         {
            @Override
            public void onGetEmpresa(int pEmpresaId)
            {
               mEmpresa = pEmpresaId;
               ((TextView) findViewById(R.id.FuncionarioCadastro_Empresa)).setText(String.valueOf(pEmpresaId));
            }

            @Override
            public void onErro(Exception e)
            {
               // A failure reported by the dialog, e.g. while loading its list.
               MensagemView.show(FuncionarioCadastroActivity.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
         });
      }
      catch (Exception e)
      {
         // Failures thrown while opening the dialog.
         MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
      }
   }

   private void escolherHorario()
   {
      try
      {
         HorarioDialog.show(this, new HorarioDialog.Listener()
         {
            @Override
            public void onGetHorario(int pHorarioId)
            {
               mHorario = pHorarioId;
               ((TextView) findViewById(R.id.FuncionarioCadastro_Horario)).setText(String.valueOf(pHorarioId));
            }

            @Override
            public void onErro(Exception e)
            {
               MensagemView.show(FuncionarioCadastroActivity.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
         });
      }
      catch (Exception e)
      {
         MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
      }
   }

   private String texto(int id)
   {
      // Trimmed, so a name of only spaces counts as empty.
      return ((EditText) findViewById(id)).getText().toString().trim();
   }

   private void salvar()
   {
      try
      {
         CadastroPontoFuncionario funcionario = new CadastroPontoFuncionario();
         funcionario.Novo();
         funcionario.setRazaoSocial(texto(R.id.FuncionarioCadastro_Nome));
         // The single name field fills both razão social and fantasia.
         funcionario.setFantasia(texto(R.id.FuncionarioCadastro_Nome));
         funcionario.setCnpjCPF(texto(R.id.FuncionarioCadastro_Cpf));
         funcionario.setInscricaoRG(texto(R.id.FuncionarioCadastro_Rg));
         funcionario.setPis(texto(R.id.FuncionarioCadastro_Pis));
         funcionario.setEmail(texto(R.id.FuncionarioCadastro_Email));
         funcionario.setFisica_juridicaTipo(br.com.futura.lib.tipo.TiposCadastro.CadastroFisicoJuridico.FISICO);
         // Checks run in order, name then company then CPF, so only the first problem is reported,
         // e.g. an empty name with no company shows only the name message.
         if (funcionario.getRazaoSocial().isEmpty())
            throw new Exception(getString(R.string.informe_nome));
         if (mEmpresa == null)
            throw new Exception(getString(R.string.informe_empresa));
         funcionario.setEmpresa(mEmpresa);
         funcionario.setRepn_horario(mHorario);
         // Runs before Save, so any exception it throws leaves nothing saved.
         funcionario.ValidaCnpj_cpf();
         funcionario.Save();

         Intent result = new Intent();
         // Read after Save, so the caller gets the id of the stored record.
         result.putExtra(FuncionarioConsultaActivity.FUNCIONARIO_ID_NOVO, funcionario.getId());
         setResult(RESULT_OK, result);
         finish();
      }
      catch (Exception e)
      {
         // A warning that keeps the form open so the user can correct it.
         MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.AVISO);
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(R.menu.menu_cadastro, menu);
      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      // Only the save item is handled here; every other item goes to the superclass.
      if (item.getItemId() == R.id.menu_cadastro_salvar)
      {
         salvar();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }
}
