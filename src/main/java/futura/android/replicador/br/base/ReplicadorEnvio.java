/*
 * Pushes locally recorded changes from the `change` table to the server, either in batches through
 * `RestMethods.Lote` or one change at a time, and then applies the server's answers locally.
 * `Execute` loops until cancelled: it connects, runs `Correcao`, and sends a batch; in synchronous
 * mode it stops after one pass, and in the other mode it sleeps and repeats. Around each change,
 * `CasosEspeciaisEnvioBefore` runs checks that can stop the send, and `CasosEspeciaisEnvioAfter`
 * runs follow-up work such as order recalculation and list transfer. The fields `ChangeIDError`
 * and `ChangeIDErrorCount` persist across passes, so repeated failures on the same change end up
 * rethrown to `Execute`.
 */
package futura.android.replicador.br.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.embarcadero.javaandroid.DBXException;
import com.embarcadero.javaandroid.DSProxy.TfOtr_ServerMethodsUnit;
import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONNull;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONString;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.MobileApp;
import futura.android.br.R;
import futura.android.replicador.br.controle.ReplicadorConfig.ReplicadorTipo;
import futura.android.replicador.br.controle.ReplicadorLogEnvio;
import futura.android.replicador.br.controle.ReplicadorStatus.ReplicadorStatusTipos;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;
import java.util.Map;

public class ReplicadorEnvio extends ReplicadorBaseCmd
{
	/**
	 * Set from the last `ReplicarItemPorLote` result; true means nothing was pending, and
	 * `Execute` then reports success and either stops or sleeps.
	 */
	protected boolean Finalizada = false;
	/**
	 * Derived from `RestConfig.TipoEnvio` at the start of each `Execute`; it controls whether a
	 * filter is required and whether errors end the loop.
	 */
	protected boolean Sincrona = false;
	/**
	 * When true, `EnvioVerificaCadastroExistente` returns at once and skips the server duplicate
	 * check.
	 */
	protected boolean mCnpjCpfEmBranco = false;
	protected int ChangeIDError = 0;         //ID do change que gerou o ultimo erro
	protected int ChangeIDErrorCount = 0;	//contagem de erros seguidos

	/**
	 * Cleared on each `Execute` and filled only in synchronous mode, with one entry per change the
	 * server accepted.
	 */
	protected ArrayList<ReplicadorLogEnvio> LogEnvio = new ArrayList<>();

	public ReplicadorEnvio(Handler handler)
	{
		super(handler);
	}

	@Override
	protected void Execute()
	{
		// Runs without a change filter; in synchronous mode this makes `ReplicarItemPorLote`
		// return true at once, so the run ends with success after sending nothing.
		Execute(null, null);
	}

	protected void Execute(ArrayList<Integer> aFilterChanges, ArrayList<Integer> aRecalcularPedidos)
	{
		// Read once here, because the status strings built below need formatted resources.
		Context context = ApplicationContext.get();

		LogEnvio.clear();

		Sincrona = (RestConfig.TipoEnvio == ReplicadorTipo.SINCRONO);
		// Each pass either sends a batch or waits; only `setCancelar(true)` ends the loop, and
		// synchronous mode sets it on success, on error and on connection failure.
		while (!getCancelar())
		{
			try
			{
				// Reconnects only when the connection test fails; if the reconnect also fails, the
				// next branch handles it.
				if ((!TestConexao()) && (!Conectar()))
				{
					Desconectar();
					Log.d("[ReplicadoEnvio]", "[Conectar] - Não foi possivel se conectar");
					if (Sincrona)
					{
						SetErro(0, R.string.impossivel_conectar, ReplicadorStatusTipos.ERRO, true);
						setCancelar(true);
					}
					else
					{
						SetErro(0, R.string.impossivel_conectar_um_minuto, ReplicadorStatusTipos.INFORMACAO);
						// In asynchronous mode the loop retries the connection after one minute
						// instead of giving up.
						TempoEspera(60 * 1000);
					}
					continue;
				}
				else
				{
					// `Correcao` runs before every batch, so it is called again on each pass of
					// the loop.
					Correcao();
					Finalizada = ReplicarItemPorLote(aFilterChanges);
                    if (Finalizada && Sincrona)
                    {
                        // Residual checks and the requested order recalculations run only after a
                        // synchronous batch reported nothing left, not after a partial batch.
                        VerificandoChangeResiduais();
						if (aRecalcularPedidos != null)
						{
	                        for (int i = 0; i < aRecalcularPedidos.size(); i++)
								RecalcularPedido(aRecalcularPedidos.get(i));
						}
                    }
				}

				if ((Finalizada) && (!getCancelar()))
				{
					if (getCancelar())
						SetErro(0, R.string.replicacao_cancelado, ReplicadorStatusTipos.INFORMACAO);
					else
					{
						Log.d("[ReplicadorEnvio]", "[Replicação Zerada]");

						// Reset so that the next asynchronous pass starts as not finished.
						Finalizada = false;
						// Aguarda 30 segundos e verifica novamente,
						// menos para replicacão sincrona
						if (Sincrona)
						{
							SetErro(0, R.string.registros_replicados_sucesso, ReplicadorStatusTipos.SUCESSO);
							setCancelar(true);
						}
						else
						{
							SetErro(0, context.getString(R.string.replicacao_zerada_dormindo_segundos, "30"), ReplicadorStatusTipos.SUCESSO);
							TempoEspera(30 * 1000);
						}
					}
				}
			}
			catch (Exception e)
			{
				Log.e("[ReplicadorEnvio]", "Erro GERAL na Replicacao", e);
				// The last argument tells `SetErro` whether the failure came from a
				// `DBXException`, which covers server-reported errors and rejected batch items.
				SetErro(0, context.getString(R.string.erro_replicar_registros) + ": " + FuncoesUteis.getExceptionMessage(e), ReplicadorStatusTipos.ERRO, (e instanceof DBXException));
				if (Sincrona)
				{
					setCancelar(true);
					Desconectar();
				}
				else
					TempoEspera(1000);
			}
		}
	}

	protected Boolean ReplicarItemPorLote(ArrayList<Integer> aFilterChanges) throws Exception
	{
		// Stays null unless a synchronous run passes change IDs, in which case the query is
		// restricted to those IDs.
		String         lFiltro = null;
		ArrayList<Integer> lDeleteLote = new ArrayList<Integer>();

		SetErro(0, R.string.buscando_informacoes_servidor, ReplicadorStatusTipos.INFORMACAO);
		// A synchronous run with no change IDs has nothing it is allowed to send, so it reports
		// finished.
		if ((aFilterChanges == null || aFilterChanges.size() == 0) && (Sincrona))
		{
			return true;
		}

		if ((aFilterChanges != null) && (aFilterChanges.size() > 0) && (Sincrona))
		{
			lFiltro = ReceberGerarFiltroChange(aFilterChanges);
		}

		//Sql que retorna o change a ser enviado
		int lLimit = MobileApp.getInstance().getSistemaID() == 6601 ? 1 : 500;
		// The batch holds up to 500 changes, or 1 when the system ID is 6601, and rows are taken
		// oldest `_id` first. With filter IDs 4 and 9 the query becomes `Select * from change
		// where ( _id in (4, 9) ) order by _id asc limit 500`.
		String lSqlStatement = "Select * from change " + (lFiltro != null ? "where " + lFiltro : "")+ " order by _id asc limit " + lLimit;

		TJSONArray lJSonArray = null;
		Cursor lCursorIni = bd.select(lSqlStatement, null);
		// A null cursor is treated as "no pending changes". The loop below reads the current row
		// without moving first, so a non-null cursor is used as already positioned on its first
		// row.
		if (lCursorIni == null)
		{
			return true;
		}

		// Holds the change being worked on. The error handler uses it to count repeated failures,
		// and it is reset to 0 once the cursor runs out, so a failure of the whole `Lote` call
		// counts against ID 0.
		int lID = 0;
		try
		{
			TfOtr_ServerMethodsUnit.LoteReturns Retorno;
			TJSONObject ChangeJSonItem;

			lJSonArray = new TJSONArray();
			Cursor lCursor = lCursorIni;
			do
			{
				lID = lCursor.getInt(lCursor.getColumnIndex("_id"));
				String lTabela = lCursor.getString(lCursor.getColumnIndex("table_name"));
				String lPkNome = convertPkFieldEnvio(lCursor.getString(lCursor.getColumnIndex("pk_field")));
				String lPkValor = lCursor.getString(lCursor.getColumnIndex("pk_value"));
				String lTipo = lCursor.getString(lCursor.getColumnIndex("type_operation"));
				String lPKMaster = lCursor.getString(lCursor.getColumnIndex("pk_master_value"));
				// Non-null only for a detail row whose master key is negative; see
				// `getMasterUUID`.
				String lPKMasterUUID = getMasterUUID(lTabela, lPKMaster);

				// Runs before the item is built, so a check that throws here aborts the whole
				// batch through the catch below.
				CasosEspeciaisEnvioBefore(lID, lTabela, lPkNome, lPkValor, lTipo, lPKMaster, lPKMasterUUID);

				ChangeJSonItem = new TJSONObject();
				ChangeJSonItem.addPairs("change", new TJSONNumber(lID));
				ChangeJSonItem.addPairs("tabela", new TJSONString(lTabela));
				ChangeJSonItem.addPairs("acao", new TJSONString(lTipo));
				ChangeJSonItem.addPairs("chave_parametro", new TJSONString(lPkNome));
				ChangeJSonItem.addPairs("chave_valor", new TJSONString(lPkValor));
				ChangeJSonItem.addPairs("master_value", new TJSONString(lPKMaster));
				ChangeJSonItem.addPairs("master_uuid", new TJSONString(lPKMasterUUID));

				// Registro ainda nao enviado: update/delete nao precisam ir ao servidor
				if ((Integer.valueOf(lPkValor) < 0) && (lCursor.getString(lCursor.getColumnIndex("type_operation")).equalsIgnoreCase("U") || lCursor.getString(lCursor.getColumnIndex("type_operation")).equalsIgnoreCase("D")))
				{
					// A negative `pk_value` marks a record that was never sent, so an update or
					// delete of it has nothing to change on the server. These are closed only
					// after the batch succeeds, or straight away when the batch turns out empty.
					lDeleteLote.add(lID);
				}
				else if (lCursor.getString(lCursor.getColumnIndex("type_operation")).equalsIgnoreCase("D"))
				{
					// A delete sends only the key; no field values are read.
					lJSonArray.add(ChangeJSonItem);
				}
				else
				{
					// The raw `pk_field` is used for the local read, while the JSON already
					// carries the converted name.
					TJSONObject lCampos = CursorToJSonObject(lCursor.getString(lCursor.getColumnIndex("table_name")), lCursor.getString(lCursor.getColumnIndex("pk_field")), lCursor.getString(lCursor.getColumnIndex("pk_value")));
					if (lCampos != null)
					{
						ChangeJSonItem.addPairs("campos", lCampos);
						lJSonArray.add(ChangeJSonItem);
					}
					else
						EnvioDeleteOrUpdateSucefull(lID);
				}

				// The batch is sent only after the cursor runs out, so every row in this query
				// goes in one `Lote` call.
				if (lCursor.moveToNext() == false)
				{
					lID = 0;
					lCursor.close();

					if (lJSonArray.size() <= 0)
					{
						for (Integer lItem : lDeleteLote)
							EnvioDeleteOrUpdateSucefull(lItem);
						// Nothing needed sending; after the break, the method still returns false,
						// so `Execute` runs another pass, which then finds the closed changes gone
						// or a null cursor.
						break;
					}

					SetErro(0, R.string.enviando_informacoes, ReplicadorStatusTipos.INFORMACAO);

					Retorno = RestMethods.Lote(lJSonArray);

					if (Retorno.returnValue)
					{
						SetErro(0, R.string.atualizando_informacoes, ReplicadorStatusTipos.INFORMACAO);

						int i = 0;
						// Results are applied in the order the server returns them. Each result is
						// applied as soon as it is read, so when a later result fails, the ones
						// before it are already applied locally.
						while (i < Retorno.pResultado.size())
						{
							ChangeJSonItem = (TJSONObject) Retorno.pResultado.get(i);
							lID = ChangeJSonItem.getInt("change");
							if (ChangeJSonItem.getBoolean("resultado"))
							{
								lTabela = ChangeJSonItem.getString("tabela");
								lPkNome = convertPkFieldRetorno(ChangeJSonItem.getString("chave_parametro"));
								String lPkOldValor = ChangeJSonItem.getString("chave_valor");
								lTipo = ChangeJSonItem.getString("acao");
								lPKMaster = ChangeJSonItem.getString("master_value");
								lPKMasterUUID = ChangeJSonItem.getString("master_uuid");

								int Id = 0;
								if (lTipo.equalsIgnoreCase("I"))
								{
									Id = ChangeJSonItem.getInt("insert_id");
									// For an insert, the server's new key (`insert_id`) replaces
									// the temporary local key given by the old `chave_valor`.
									EnvioInsertSucefull(lID, lTabela, lPkNome, Integer.parseInt(lPkOldValor), Id);
								}
								else
								{
									Id = Integer.parseInt(lPkOldValor);
									EnvioDeleteOrUpdateSucefull(lID);
								}

								if (Sincrona)
									LogEnvio.add(new ReplicadorLogEnvio(lTabela, lID, Id, lTipo.charAt(0)));

								// After-hooks receive the server key: the new ID for inserts, and
								// the unchanged key for updates and deletes.
								CasosEspeciaisEnvioAfter(lID, lTabela, lPkNome, String.valueOf(Id), lTipo, lPKMaster, lPKMasterUUID, ChangeJSonItem);
							}
							else
							{
								String ErrMessage = ChangeJSonItem.getString("erro");
								// A single rejected item raises an exception and skips the rest of
								// the results, as well as the deferred closing of `lDeleteLote`.
								throw new DBXException(ErrMessage);
							}
							i++;
						}

						// The deferred changes for unsent records are closed only after every
						// result was accepted.
						for (Integer lChange : lDeleteLote)
							EnvioDeleteOrUpdateSucefull(lChange);

						break;
					}
					else
						throw new DBXException(Retorno.pErros);
				}
			}
			while (true);
		}
		catch (Exception e)
		{
			// A failure before the cursor ran out leaves it open.
			lCursorIni.close();
			Log.e("ReplicadorEnvio", "ReplicarItem", e);
			// A failure on a change other than the last failed one resets the count to 1 and is
			// swallowed after a one-second pause. Failures on the same ID count up: the 2nd and
			// 3rd are swallowed, and the 4th consecutive failure (count 4 > 3) is reported and
			// rethrown to `Execute`.
			if (ChangeIDError != lID)
			{
				ChangeIDError = lID;
				ChangeIDErrorCount = 1;
				TempoEspera(1000);
			}
			else
			{
				Log.d("[ReplicadoEnvio]", "[Contador de Erros]");
				ChangeIDErrorCount++;
				if (ChangeIDErrorCount > (3))
				{
					SetErro(lID, ApplicationContext.get().getString(R.string.erro_replicar_registros) + ": " + FuncoesUteis.coalesce(e.getMessage()), ReplicadorStatusTipos.ERRO);
					throw e;
				}
			}
		}

		// Returning false tells `Execute` that more may be pending, so it sends another batch
		// straight away.
		TempoEspera(1);
		return false;
	}

	protected String EnvioInsert(Integer pChangeID, String pTabela, String pPkNome, String pPkValor) throws Exception
	{
		// Parsing here makes a non-numeric key fail before anything is sent.
		Integer lPkValor = Integer.parseInt(pPkValor);
		TJSONObject lItemJSon = CursorToJSonObject(pTabela, pPkNome, pPkValor);
		if (lItemJSon == null)
		{
			EnvioDeleteOrUpdateSucefull(pChangeID);
			return null;
		}

		// Sends the record alone, and on success passes the server's `pID` as the new key for the
		// local record. The key returned to the caller is the server's key.
		TfOtr_ServerMethodsUnit.InsertReturns Retorno = RestMethods.Insert(pTabela, lItemJSon);
		if (Retorno.returnValue)
		{
			EnvioInsertSucefull(pChangeID, pTabela, pPkNome, Integer.parseInt(pPkValor), Retorno.pID);
			return String.valueOf(Retorno.pID);
		}
		else
			throw new DBXException(Retorno.pErros);
	}

	protected String EnvioUpdate(Integer pChangeID, String pTabela, String pPkNome, String pPkValor) throws Exception
	{
		Integer lPkValor = Integer.parseInt(pPkValor);
		TJSONObject lItemJSon = CursorToJSonObject(pTabela, pPkNome, pPkValor);
		if (lItemJSon == null)
		{
			EnvioDeleteOrUpdateSucefull(pChangeID);
			return null;
		}

		// The server receives the key field renamed by `convertPkFieldEnvio` (`_id` becomes `id`),
		// while the local read uses the original name.
		TfOtr_ServerMethodsUnit.UpdateReturns Retorno = RestMethods.Update(pTabela, convertPkFieldEnvio(pPkNome), pPkValor, lItemJSon);
		if (Retorno.returnValue)
		{
			EnvioDeleteOrUpdateSucefull(pChangeID);
			return String.valueOf(lPkValor);
		}
		else
			throw new DBXException(Retorno.pErros);
	}

	/**
	 * One-at-a-time variant of `ReplicarItemPorLote`. It takes one change per query, and each send
	 * is wrapped in its own local transaction, which is rolled back if the send throws.
	 */
	protected Boolean ReplicarItem(ArrayList<Integer> aFilterChanges) throws Exception
	{
		Context context = ApplicationContext.get();

		String lFiltro = null;

		if ((aFilterChanges == null || aFilterChanges.size() == 0) && (Sincrona))
		{
			return true;
		}

		if ((aFilterChanges != null) && (aFilterChanges.size() > 0) && (Sincrona))
		{
			lFiltro = ReceberGerarFiltroChange(aFilterChanges);
		}

		// Fixed at `limit 1`, so the do/while below handles a single change per call.
		String lSqlStatement = "Select * from change " + (lFiltro != null ? "where " + lFiltro : "") + " order by _id asc limit 1";
		Cursor lCursorIni = bd.select(lSqlStatement, null);
		if (lCursorIni == null)
		{
			return true;
		}

		String lTabela, lPkNome, lPkValor, lTipo;
		Cursor lCursor = lCursorIni;
		String lPKMaster;
		do
		{
			int lID = lCursor.getInt(lCursor.getColumnIndex("_id"));

			lTabela = lCursor.getString(lCursor.getColumnIndex("table_name"));
			lPkNome = lCursor.getString(lCursor.getColumnIndex("pk_field"));
			lPkValor = lCursor.getString(lCursor.getColumnIndex("pk_value"));
			lTipo = lCursor.getString(lCursor.getColumnIndex("type_operation"));
			lPKMaster = lCursor.getString(lCursor.getColumnIndex("pk_master_value"));

			try
			{
				// Passes no master UUID, unlike the batch path.
				CasosEspeciaisEnvioBefore(lID, lTabela, lPkNome, lPkValor, lTipo, lPKMaster, null);

				try
				{
					// The transaction covers the server call and the local bookkeeping that
					// follows it, so a server error also rolls back any local edits already made.
					bd.StartTransaction();
					// Enviar Insercao

					if (lCursor.getString(lCursor.getColumnIndex("type_operation")).equalsIgnoreCase("I"))
						lPkValor = EnvioInsert(lID, lTabela, lPkNome, lPkValor);

					// `lPkValor` becomes the server key after an insert, the same key after an
					// update, or null when no record data was found and the change was just
					// closed.
					if (lCursor.getString(lCursor.getColumnIndex("type_operation")).equalsIgnoreCase("U"))
						lPkValor = EnvioUpdate(lID, lTabela, lPkNome, lPkValor);

					// Enviar Delete
					if (lCursor.getString(lCursor.getColumnIndex("type_operation")).equalsIgnoreCase("D"))
					{
						// A delete leaves `lPkValor` unchanged, so the after-hook and the success
						// status below still run for it.
						EnvioDelete(lID, lTabela, lPkNome, lPkValor);
					}

					bd.CommitTransaction();
				}
				catch (Exception e)
				{
					bd.RollbackTransaction();
					throw e;
				}

				// A null key means the change was closed without being sent, so no after-hook runs
				// and no status is reported.
				if (lPkValor != null)
				{
					CasosEspeciaisEnvioAfter(lID, lTabela, lPkNome, lPkValor, lTipo, lPKMaster, null, null);
					SetErro(lID, context.getString(R.string.enviando) + ": " + lTabela + " ID:" + lPkValor + "(" + lTipo + ")", ReplicadorStatusTipos.SUCESSO);
				}
			}
			catch (Exception e)
			{
				String lMenssagem = context.getString(R.string.erro_enviar) + ": " + lTabela + " ID:" + lPkValor + "(" + lTipo + ") - " + FuncoesUteis.coalesce(e.getMessage());
				SetErro(lCursor.getInt(lCursor.getColumnIndex("_id")), lMenssagem, ReplicadorStatusTipos.ERRO);
				Log.e("[ReplicadorEnvio]", "Erro ao replicar!", e);
				// The first failure of a new change resets the count, and `break` then closes the
				// cursor and returns false. Repeat failures of the same change are only counted
				// until the 6th in a row (count 6 > 5), which closes the cursor and rethrows.
				if (ChangeIDError != lID)
				{
					ChangeIDError = lID;
					ChangeIDErrorCount = 1;
					TempoEspera(1000);
					break;
				}

				Log.d("[ReplicadoEnvio]", "[Contador de Erros]");
				ChangeIDErrorCount++;
				if (ChangeIDErrorCount > (5))
				{
					lCursor.close();
					throw e;
				}
			}

			TempoEspera(1);
		}
		while (lCursor.moveToNext());

		lCursor.close();
		TempoEspera(1);
		return false;
	}

	/**
	 * Joins the IDs into an SQL `in` clause: [3, 7, 9] becomes `( _id in (3, 7, 9) )`. An empty
	 * list returns null, so the caller's query has no filter.
	 */
	protected String ReceberGerarFiltroChange(ArrayList<Integer> aFilterChanges)
	{
		String lFiltro = null;
		for (Integer lFilterChange : aFilterChanges)
		{
			if (lFiltro == null)
				lFiltro = String.valueOf(lFilterChange);
			else
				lFiltro = lFiltro + ", " + lFilterChange;
		}

		if (lFiltro != null)
			lFiltro = "( _id in (" + lFiltro + ") )";

		return lFiltro;
	}

	protected void EnvioDelete(Integer pChangeID, String pTabela, String pPkNome, String pPkValor) throws Exception
	{
		try
		{
			// A negative key never reached the server, so the change is closed locally without a
			// call. A key that is not a number is only logged and falls through to the server
			// delete.
			if (Integer.parseInt(pPkValor) < 0)
			{
				EnvioDeleteOrUpdateSucefull(pChangeID);
				return;
			}
		}
		catch (Exception e)
		{
			Log.e("[ReplicadorEnvio]", "[EnvioDelete]", e);
		}

		String             lNomeChave = convertPkFieldEnvio(pPkNome);

		TfOtr_ServerMethodsUnit.DeleteReturns Retorno = RestMethods.Delete(pTabela, lNomeChave, pPkValor);
		if (Retorno.returnValue)
			EnvioDeleteOrUpdateSucefull(pChangeID);
		else
			throw new DBXException(Retorno.pErros);
	}

	protected void CasosEspeciaisEnvioAfter(Integer pChangeID, String pTabela, String pPkNome, String pPkValor, String pTipo, String pPKMaster, String pPKMasterUUID, TJSONObject pRetornoServer)
	{
		// Only orders that are inserted or updated get a new `nro_pedido` (inserts only) and then
		// a recalculation check.
		if (pTabela.equalsIgnoreCase("pedido") && (pTipo.equalsIgnoreCase("I") || pTipo.equalsIgnoreCase("U")))
		{
			if (pTipo.equalsIgnoreCase("I"))
			{
				SetNroPedido(Integer.valueOf(pPkValor), pRetornoServer);
			}
			// `pPkValor` is the server key here in the batch path, so the check looks up change
			// rows under the new ID.
			EnvioPedidoCalcula(Integer.parseInt(pPkValor));
		}

		if (pTabela.equalsIgnoreCase("pedido_item") && (pTipo.equalsIgnoreCase("I") || pTipo.equalsIgnoreCase("U")))
		{
			EnvioPedidoItemCalcula(Integer.parseInt(pPkValor));
		}

		if (pTabela.equalsIgnoreCase("pedido_item") && pTipo.equalsIgnoreCase("D"))
		{
			// A deleted item can no longer be looked up, so the parent order is taken from the
			// master key stored with the change.
			if (pPKMaster != null)
				EnvioPedidoCalcula(Integer.parseInt(pPKMaster));
		}

		if (pTabela.equalsIgnoreCase("produto_lista_item") && (pTipo.equalsIgnoreCase("I") || pTipo.equalsIgnoreCase("U")))
		{
			// Every inserted or updated list item triggers `ListaToBaseDados`, which decides
			// whether the list is transferred now.
			ListaToBaseDados(Integer.parseInt(pPkValor));
		}
	}

	private void SetNroPedido(Integer pIDPedido, TJSONObject pRetornoServer)
	{
		//Devolve sequencia pedido da matriz
		if (pRetornoServer != null && pRetornoServer.getString("insert_nro_pedido") != null)
		{
			// Written only when the server reply includes `insert_nro_pedido`; the one-at-a-time
			// path passes no reply, so nothing is written there.
			ContentValues lValues = new ContentValues();
			lValues.put("nro_pedido", pRetornoServer.getString("insert_nro_pedido"));
			bd.update("pedido", lValues, "_id = ?", new String[] { String.valueOf(pIDPedido) });
		}
	}

	protected void CasosEspeciaisEnvioBefore(Integer pChangeID, String pTabela, String pPkNome, String pPkValor, String pTipo, String pPKMaster, String pPKMasterUUID) throws
	        Exception
	{
		// Any exception from these checks propagates, so the change is not sent and counts as a
		// failure of that change.
		if (pTabela.equalsIgnoreCase("cadastro") && pTipo.equalsIgnoreCase("I"))
		{
			EnvioVerificaCadastroExistente(pPkValor);
		}
		if (pTabela.equalsIgnoreCase("produto_lista") && pTipo.equalsIgnoreCase("I"))
		{
			BalancoAtivo(Integer.valueOf(pPkValor));
		}
		// For cash-register items the master key must parse as an integer; only positive keys,
		// meaning registers already on the server, are checked.
		if (pTabela.equalsIgnoreCase("caixa_item") && pTipo.equalsIgnoreCase("I") && Integer.valueOf(pPKMaster) > 0)
		{
			VerificaCaixaEmAberto(pPKMaster);
		}
	}

	protected void EnvioVerificaCadastroExistente(String pID) throws Exception
	{
		boolean lRollBack = false;
		// The whole check runs in one local transaction. The `finally` block commits unless the
		// catch set `lRollBack`, so the early returns below also commit.
		if (mCnpjCpfEmBranco)
			return;

		try
		{
			bd.StartTransaction();
			String lCNPJ = bd.getLoockup(pID, "cadastro", "_id", "cnpj_cpf", null);
			// A client with no `cnpj_cpf` is sent as a normal insert.
			if (lCNPJ == null)
				return; //Cadastro com campo em branco

			TfOtr_ServerMethodsUnit.VerificaCadatroCNPFCPFReturns RetornoCnpf =
					RestMethods.VerificaCadatroCNPFCPF("-" + FuncoesUteis.getNumber(lCNPJ) + "-");
			if (!RetornoCnpf.returnValue)
				throw new DBXException(RetornoCnpf.pErros);

			// A `pID` of -1 means the server found no client with this number, so the local insert
			// goes ahead unchanged.
			if (RetornoCnpf.pID == -1)
				return;

			Cursor lCadastro = bd.select("cadastro", new String[]{
				"_id", "razao_social", "fantasia", "cnpj_cpf", "inscricao_rg", "e_mail"}, "_id = ?", new String[]{String
						.valueOf(RetornoCnpf.pID)}, null, null, null);

			// The matching server client is missing locally, so it and each of its
			// `cadastro_endereco` rows are fetched and inserted under their server IDs.
			if (!lCadastro.moveToFirst())
			{
				//Instert cadastro da matriz na loja
				TJSONObject lReg = ReceberGetItem("cadastro", "_id", String.valueOf(RetornoCnpf.pID));
				ReceberInsertItem("cadastro", lReg, "_id", String.valueOf(RetornoCnpf.pID));
				//Instert cadastro_endereço da matriz na loja
				TfOtr_ServerMethodsUnit.GetRegistrosReturns RetornoEndereco =
						RestMethods.GetRegistros("select id from cadastro_endereco where fk_cadastro =" + String.valueOf(RetornoCnpf.pID));

				if (!RetornoEndereco.returnValue)
					throw new DBXException(RetornoEndereco.pErros);

				Integer lID;
				for (int i = 0; i < RetornoEndereco.pResult.size(); i++)
				{
					lID = RetornoEndereco.pResult.getJSONObject(i).getInt("ID");
					lReg = ReceberGetItem("cadastro_endereco", "_id", String.valueOf(lID));
					ReceberInsertItem("cadastro_endereco", lReg, "_id", String.valueOf(lID));
				}
			}
			lCadastro.close();

			// Read before the delete below, for the status message.
			String lFantasia = bd.getLoockup(pID, "cadastro", "_id", "fantasia", null);

			ContentValues lValues = new ContentValues();
			lValues.put("fk_cadastro", RetornoCnpf.pID);
			// Orders pointing at the local duplicate are moved to the server client, then the
			// local client row is deleted; a failure in either step rolls back the whole
			// transaction.
			if (bd.update("pedido", lValues, "fk_cadastro=?", new String[] { pID }) == bd.getCodigoErro())
				throw new Exception(bd.getUltimoErro().Menssage);

			if (bd.delete("cadastro", "_id = ?", new String[] { pID }) == bd.getCodigoErro())
				throw new Exception(bd.getUltimoErro().Menssage);

			Context lContext = ApplicationContext.get();
			String lError = lContext.getString(
				R.string.cliente_cpf_existente_deletado,
				lCNPJ,
				FuncoesUteis.coalesce(lFantasia),
				String.valueOf(RetornoCnpf.pID));
			// Reported as an automatic correction in synchronous mode and as a notification
			// otherwise.
			SetErro(
				0,
				lError,
				Sincrona ? ReplicadorStatusTipos.AUTO_CORRECAO : ReplicadorStatusTipos.NOTIFICACAO);
		}
		catch (Exception e)
		{
			lRollBack = true;
			throw e;
		}
		finally
		{
			if (!lRollBack)
				bd.CommitTransaction();
			else
				bd.RollbackTransaction();
		}
	}

	protected void VerificaCaixaEmAberto(String pFKCaixa) throws Exception
	{

		// The register is read from the server, not from the local database.
		TfOtr_ServerMethodsUnit.GetRegistrosReturns Retorno = GetRegistros("caixa", "_id", pFKCaixa);
		if (!Retorno.returnValue)
			throw new Exception(Retorno.pErros);

		if (Retorno.pResult.size() == 0l)
			throw new Exception(ApplicationContext.get().getString(R.string.caixa_nao_encontrado));

		TJSONObject lRegCaixa = (TJSONObject) Retorno.pResult.get(0);
		// A register counts as closed when `FK_FECHAMENTO_USUARIO` is present and not JSON null;
		// items for a closed register are refused.
		if ((lRegCaixa.get("FK_FECHAMENTO_USUARIO") != null) && !(lRegCaixa.get("FK_FECHAMENTO_USUARIO").value instanceof TJSONNull))
			throw new Exception(ApplicationContext.get().getString(R.string.erro_movimento_caixa_fechado));
	}

	protected void EnvioPedidoItemCalcula(Integer pID)
	{
		Context context = ApplicationContext.get();
		try
		{
			// Errors here are reported twice, as a notification and as an error, and are never
			// rethrown, so the send goes on.
			if (pID == null)
				throw new Exception(context.getString(R.string.item_pedido_id_nulo));

			// Recalculation is always done at order level; the item only supplies its `fk_pedido`.
			String lPedidoID = bd.getLoockup(String.valueOf(pID), "pedido_item", "_id", "fk_pedido", null);
			if (lPedidoID != null)
				EnvioPedidoCalcula(Integer.parseInt(lPedidoID));
			else
				throw new Exception(context.getString(R.string.id_pedido_nao_encontrado));
		}
		catch (Exception e)
		{
			String lErro = context.getString(R.string.erro_calculo_impostos_pedido) + FuncoesUteis.coalesce(e.getMessage());
			SetErro(0, lErro, ReplicadorStatusTipos.NOTIFICACAO);
			SetErro(0, lErro, ReplicadorStatusTipos.ERRO);
		}
	}

	protected void EnvioPedidoCalcula(Integer pID)
	{
		Context     context      = ApplicationContext.get();
		Cursor      lCursor;
		Cursor      lCursor2;
		boolean     lRecalcular  = false;

		try
		{
			bd.StartTransaction();
			if (pID == null)
				throw new Exception(context.getString(R.string.id_pedido_nulo));

			// The first query looks for pending changes of the order itself. The second looks for
			// pending changes of its items, counting an item only when it still exists locally or
			// when the change is a delete.
			lCursor = bd.select("select _id from change where (table_name = ?) and (pk_value = ?)", new String[] { "pedido", String.valueOf(pID)});
			lCursor2 = bd.select(
					"select _id from change where (table_name = ?) and "+
					"	 (pk_master_value = ? ) and   "+
					"	 ( "+
					"		exists(select _id from pedido_item where (_id = pk_value) ) "+
					"		or (type_operation='D') "+
					"	 )",
					new String[] { "pedido_item", String.valueOf(pID) });

			// Under the null-means-empty convention of `bd.select`, the recalculation runs only
			// when neither query returns rows. For example, while another item change of the same
			// order is still pending, `lCursor2` is non-null and the recalculation is skipped.
			lRecalcular = (lCursor == null) && (lCursor2 == null);

			if (lCursor != null)
				lCursor.close();
			if (lCursor2 != null)
				lCursor2.close();

			bd.CommitTransaction();
		}
		catch (Exception e)
		{
			bd.RollbackTransaction();

			String lErro = context.getString(R.string.erro_calculo_impostos_pedido_id, String.valueOf(pID)) + FuncoesUteis.coalesce(e.getMessage());
			SetErro(0, lErro, ReplicadorStatusTipos.NOTIFICACAO);
			SetErro(0, lErro, ReplicadorStatusTipos.ERRO);
			// If the check itself fails, no recalculation is attempted.
			lRecalcular = false;
		}

		if (lRecalcular)
		{
			try
			{
				RecalcularPedido(pID);
			}
			catch (Exception e)
			{
				String lErro = context.getString(R.string.erro_calculo_impostos_pedido_id, String.valueOf(pID)) + FuncoesUteis.coalesce(e.getMessage());
				SetErro(0, lErro, ReplicadorStatusTipos.NOTIFICACAO);
				SetErro(0, lErro, ReplicadorStatusTipos.ERRO);
			}
		}
	}

	protected void BalancoAtivo(Integer pLoockup) throws Exception
	{
		// Only lists whose `tipo` is 1 need an active balance on the server.
		if (!isListaBalanco(pLoockup))
			return;
		
		Context context = ApplicationContext.get();

		SetErro(0, R.string.verificando_balanco, ReplicadorStatusTipos.INFORMACAO);
		TfOtr_ServerMethodsUnit.BalancoAtivosReturns Retorno =
				RestMethods.BalancoAtivos(
					Integer.valueOf(bd.getLoockup(String.valueOf(pLoockup), "produto_lista", "_id", "fk_empresa", null)));

		if (!Retorno.returnValue)
			throw new Exception(Retorno.pErros);

		// The server must report exactly one active balance for the list's `fk_empresa`: 0 gives
		// `erro_balanco_aberto`, and 2 or more gives `erro_balancos_aberto`.
		if (Retorno.pQuantidade <= 0)
			throw new Exception(context.getString(R.string.erro_balanco_aberto));

		if (Retorno.pQuantidade > 1)
			throw new Exception(context.getString(R.string.erro_balancos_aberto));
	}

	protected void ListaToBaseDados(Integer pID)
	{
		try
		{
			Integer LoockupProdutoLista = getProdutoListaByItemID(pID);

			// A `tipo` 9 list sends each item to the server as it arrives. Other lists are
			// transferred as a whole, and only once no change for the list or its items remains
			// pending.
			if (isListaCompraInteligente(LoockupProdutoLista))
			{
				RestMethods.ListaToCompraInteligente(LoockupProdutoLista, pID);
			}
			else if (isUltimoProdutoListaItem(LoockupProdutoLista))
			{
				if (isListaBalanco(LoockupProdutoLista))
				{
					TfOtr_ServerMethodsUnit.ListaToBalancoReturns Retorno = RestMethods.ListaToBalanco(LoockupProdutoLista);
					if (!Retorno.returnValue)
					{
						// On a failed transfer, an update with no values is issued on the item
						// while `bd` replication is switched on. The `finally` block restores the
						// previous flag even if the update throws.
						boolean lReplicacao = bd.getReplicacao();
						try
						{
							bd.setReplicacao(true);
							ContentValues lValue = new ContentValues();
							bd.update("produto_lista_item", lValue, ("_id = ?"), new String[] { String.valueOf(pID) });
						}
						finally
						{
							bd.setReplicacao(lReplicacao);
						}
						throw new Exception(Retorno.pErros);
					}
				}
			}
		}
		catch (Exception e)
		{
			String lErro = ApplicationContext.get().getString(R.string.erro_envio_balanco) + FuncoesUteis.coalesce(e.getMessage());
			SetErro(0, lErro, ReplicadorStatusTipos.NOTIFICACAO);
			SetErro(0, lErro, ReplicadorStatusTipos.ERRO);
		}
	}

	private Integer getProdutoListaByItemID(Integer pID) throws Exception
	{
		Context context = ApplicationContext.get();
		if (pID == null)
			throw new Exception(context.getString(R.string.id_lista_impressao_nulo));

		// A missing parent list raises an exception, which the caller reports.
		String lIDProdutoLista = bd.getLoockup(String.valueOf(pID), "produto_lista_item", "_id", "fk_produto_lista", null);
		if (lIDProdutoLista == null)
			throw new Exception(context.getString(R.string.id_lista_impressao_nao_encontrado));

		return Integer.parseInt(lIDProdutoLista);
	}
	
	private boolean isListaBalanco(Integer pIDProdutoLista) throws Exception
	{
		// Compares the list's `tipo` column with 1; a missing list makes `Integer.valueOf` throw.
		return (Integer.valueOf(bd.getLoockup(String.valueOf(pIDProdutoLista), "produto_lista", "_id", "tipo", null)) == 1);
	}

	private boolean isListaCompraInteligente(Integer pIDProdutoLista) throws Exception
	{
		// Same lookup as `isListaBalanco`, but compares with 9.
		return (Integer.valueOf(bd.getLoockup(String.valueOf(pIDProdutoLista), "produto_lista", "_id", "tipo", null)) == 9);
	}

	private boolean isUltimoProdutoListaItem(Integer pID) 
	{
		try
		{
			boolean lUltimo = false;
			Cursor lCursor;
			Cursor lCursor2;
			
			bd.StartTransaction();
			// Same pending-change test as in `EnvioPedidoCalcula`, applied to `produto_lista` and
			// its items; it returns true only when both queries return null.
			lCursor = bd.select("select _id from change where (table_name = ?) and (pk_value = ?)", new String[] { "produto_lista", String.valueOf(pID)});
			lCursor2 = bd.select(
					"select _id from change where (table_name = ?) and "+
					"	 (pk_master_value = ? ) and   "+
					"	 ( "+
					"		exists(select _id from produto_lista_item where (_id = pk_value) ) "+
					"		or (type_operation='D') "+
					"	 )",
					new String[] { "produto_lista_item", String.valueOf(pID) });

			lUltimo = (lCursor == null) && (lCursor2 == null);

			if (lCursor != null)
				lCursor.close();
			if (lCursor2 != null)
				lCursor2.close();

			bd.CommitTransaction();
			return lUltimo;
		}
		catch (Exception e)
		{
			// Unlike the order check, errors here are rethrown after rollback and reach the catch
			// in `ListaToBaseDados`.
			bd.RollbackTransaction();
			throw e;
		}
	}

	/**
	 * Recalcula um pedido no server.
	 * @param pIDPedido - Id do pedido a ser recalculado.
	 */
	protected void RecalcularPedido(Integer pIDPedido)
	{
		Context context = ApplicationContext.get();

		// The order ID is appended directly to the message, with no separator.
		SetErro(0, context.getString(R.string.recalculo_atualizacao_pedido) + pIDPedido, ReplicadorStatusTipos.INFORMACAO);
		try
		{
			// The server calculates first; only if that succeeds is the result pulled into the
			// local database in one transaction.
			TfOtr_ServerMethodsUnit.CalculaPedidoReturns RetornoCalculo = RestMethods.CalculaPedido(pIDPedido);
			if (!RetornoCalculo.returnValue)
				throw new Exception(RetornoCalculo.pErros);

			try
			{
				bd.StartTransaction();
				// Recebe e atualiza o pedido na BD
				TJSONObject lReg = ReceberGetItem("pedido", "_id", String.valueOf(pIDPedido));
				ReceberUpdateItem("pedido", lReg, "_id", String.valueOf(pIDPedido));
				// Recebe e faz update dos itens do pedido criados no sevidor de acordo com o cálculo
				TJSONArray lItens = ReceberGetItens("pedido_item", "fk_pedido", String.valueOf(pIDPedido));
				TJSONObject RegItem;
				String lNotExistsIDs = null;
				// Each server item is updated if it exists locally and inserted otherwise, and its
				// ID is collected for the cleanup below.
				for (int i = 0; i < lItens.size(); i++)
				{
					RegItem = lItens.getAsJsonObject(i);
					int lIDItem = RegItem.getInt("ID");
					if (bd.isExists("pedido_item", lIDItem))
						ReceberUpdateItem("pedido_item", RegItem, "_id", String.valueOf(lIDItem));
					else
						ReceberInsertItem("pedido_item", RegItem, "_id", String.valueOf(lIDItem));

					if (lNotExistsIDs == null)
						lNotExistsIDs = String.valueOf(lIDItem);
					else
						lNotExistsIDs += "," + lIDItem;
				}

				int lResult;
				// Local items the server no longer has are deleted. For example, if the server
				// returns items 10 and 12, the delete uses `(fk_pedido = ?) and not( _id in
				// (10,12))`. If the server returns no items, all local items of the order are
				// deleted.
				if (lNotExistsIDs == null)
				    lResult = bd.delete("pedido_item", "fk_pedido = ?", new String[] { String.valueOf(pIDPedido) });
				else
				    lResult = bd.delete("pedido_item", "(fk_pedido = ?) and not( _id in (" + lNotExistsIDs + "))", new String[] { String.valueOf(pIDPedido) });

				if (lResult == bd.getCodigoErro())
					throw new Exception(context.getString(R.string.erro_delete_item_recalculo_pedido) + ": " + bd.getUltimoErro().Menssage);

				SetErro(0, context.getString(R.string.recalculo_atualizacao_sucesso) + ": " + pIDPedido, ReplicadorStatusTipos.SUCESSO);
				bd.CommitTransaction();
			}
			catch (Exception e)
			{
				bd.RollbackTransaction();
				throw e;
			}
		}
		catch (Exception e)
		{
			// Any failure, whether in the calculation or in the local update, is reported as an
			// error and a notification and is not rethrown.
			String lErro = context.getString(R.string.erro_recalculo_atualizacao_pedido) + ": " + e.getMessage();
			SetErro(0, lErro, ReplicadorStatusTipos.ERRO);
			SetErro(0, lErro, ReplicadorStatusTipos.NOTIFICACAO);
		}
	}

	protected String convertPkFieldEnvio(String aPkField)
	{
		// Renames the local key `_id` (any case) to the server's `id`; other names pass through
		// unchanged. `convertPkFieldRetorno` does the reverse.
		if (aPkField.equalsIgnoreCase("_id"))
			return new String("id");
		return aPkField;
	}

	protected String convertPkFieldRetorno(String aPkField)
	{
		if (aPkField.equalsIgnoreCase("id"))
			return new String("_id");
		return aPkField;
	}

	protected String getMasterUUID(String pTabela, String pPKMaster)
	{
		try
		{
			// Only a negative master key (a master not yet on the server) gets a UUID; a null or
			// non-negative key returns null.
			if (pPKMaster == null)
				return null;
			if (Integer.parseInt(pPKMaster) >= 0)
				return null;
			Map.Entry<String, ArrayList<String>> lMaster;
			// Finds the master table whose detail list contains `pTabela` (trimmed,
			// case-insensitive) and returns that master row's `codigo_integracao`. For example,
			// with master key -3, the lookup is done on that master table at `_id` -3.
			for (Map.Entry<String, ArrayList<String>> lMestre : bd.getDbConstante().getMestreDetalhe().entrySet())
			{
				lMaster = lMestre;
				String lTabela = lMaster.getKey();
				for (String lTabelas : lMaster.getValue())
				{
					if (lTabelas.equalsIgnoreCase(pTabela.trim()))
						return bd.getLoockup(pPKMaster, lTabela.trim(), "_id", "codigo_integracao", null);
				}
			}
			return null;
		}
		catch (Exception e)
		{
			// Any failure, including a key that is not a number, yields null, so the batch item is
			// sent without a UUID.
			return null;
		}
	}
}
