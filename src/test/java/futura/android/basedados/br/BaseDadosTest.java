/*
 * Robolectric tests of BaseDados, the app's SQLite layer, run through the CadastroPontoFuncionario
 * model and the DataBaseFuturaPonto schema. They cover table creation and version, and negative
 * ids for local inserts with a change row logged for replication. They also cover reloads by id
 * and by where clause, rollback on a duplicate key, per-base logging rules with two bases open, a
 * float read from JSON, the upgrade from version 2 to 3, and CPF/CNPJ validation. closeBase resets
 * the static instances after every test, so each test starts on a fresh base.
 */
package futura.android.basedados.br;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.renlavio.ponto.Cadastro.CadastroPontoFuncionario;
import br.com.renlavio.ponto.Database.DataBaseFuturaPonto;

import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.basedados.br.createdb.BaseDadosCriador;
import futura.android.basedados.br.exception.FuturaException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class BaseDadosTest
{
   @After
   public void closeBase()
   {
      // BaseDados keeps its connections in static maps, which outlive Robolectric's application
      BaseDadosCriador.resetBaseDados(RuntimeEnvironment.getApplication());
   }

   /**
    * Returns the first column of the first row, or 0 when select gives null. getInt is called
    * without moveToFirst, so the helper relies on select handing back a cursor already on its
    * first row.
    */
   private static int count(String sql, String... args) throws Exception
   {
      Cursor c = BaseDados.getInstance().select(sql, args);
      int n = c == null ? 0 : c.getInt(0);
      if (c != null) c.close();
      return n;
   }

   /**
    * An unsaved natural person (type F) with a valid CPF, enough to pass validation. Callers pass
    * distinct punch codes, because a repeated code is refused as UNIQUE.
    */
   private static CadastroPontoFuncionario novoFuncionario(String codigo) throws Exception
   {
      CadastroPontoFuncionario f = new CadastroPontoFuncionario();
      f.Novo();
      f.setRazaoSocial("Maria da Silva");
      f.setFisica_juridica("F");
      f.setCnpjCPF("529.982.247-25");
      f.setMobileCodigoBatida(codigo);
      f.setEmpresa(7);
      return f;
   }

   @Test
   public void startCreatesEveryTableOfTheSchema() throws Exception
   {
      // Takes every table name from the creation scripts and requires exactly one table of that
      // name in sqlite_master. The name is the failure message, so a missing table is named.
      Matcher m = Pattern.compile("create table\\s+(\\w+)", Pattern.CASE_INSENSITIVE)
            .matcher(String.join("\n", new DataBaseFuturaPonto().getCriacaoTabelas()));
      int tabelas = 0;
      while (m.find())
      {
         tabelas++;
         assertEquals(m.group(1), 1, count("select count(*) from sqlite_master where type = 'table' and name = ?", m.group(1)));
      }
      // Requiring at least eight tables stops the test from passing when the pattern matches
      // nothing and the loop never runs.
      assertTrue(tabelas >= 8);
      // The base must report schema version 11.
      assertEquals(11, BaseDados.getInstance().db.getVersion());
   }

   @Test
   public void saveGivesANegativeIdLogsTheChangeAndLoadsBack() throws Exception
   {
      CadastroPontoFuncionario f = novoFuncionario("1234");
      f.Save();

      int id = f.getId();
      // A locally created row gets a negative id. The matching change row, type 'I', carries that
      // id as text in pk_value.
      assertTrue(id < 0);
      assertEquals(1, count("select count(*) from change where table_name = 'cadastro_funcionario_ponto' and pk_value = ? and type_operation = 'I'", String.valueOf(id)));

      CadastroPontoFuncionario porId = new CadastroPontoFuncionario();
      assertTrue(porId.LoadDB(id));
      CadastroPontoFuncionario porWhere = new CadastroPontoFuncionario();
      assertTrue(porWhere.LoadDB(" mobile_codigo_batida = '1234'"));

      for (CadastroPontoFuncionario lido : new CadastroPontoFuncionario[]{porId, porWhere})
      {
         assertEquals(id, (int) lido.getId());
         // Text set in mixed case reads back upper-case. The mobile-use type and chk_funcionario
         // also come back with values the test never set.
         assertEquals("MARIA DA SILVA", lido.getRazaoSocial());
         assertEquals("529.982.247-25", lido.getCnpjCPF());
         assertEquals("1234", lido.getMobileCodigoBatida());
         assertEquals(7, (int) lido.getEmpresa());
         assertEquals(CadastroPontoFuncionario.UtilizaPontoMobileTipo.PONTO_MOBILE_APP_PESSOAL, lido.getUtilizaPontoMobile());
         assertTrue(lido.getChk_funcionario());
      }

      // A where clause that matches nothing makes LoadDB return false rather than throw.
      assertFalse(new CadastroPontoFuncionario().LoadDB(" mobile_codigo_batida = '9999'"));
   }

   @Test
   public void updateAndDeleteWithoutReplicationWriteNoChangeRow() throws Exception
   {
      CadastroPontoFuncionario f = novoFuncionario("4321");
      // Save(false) writes without logging, so change stays empty. A later plain Save of the same
      // row logs one update of type 'U'.
      f.Save(false);
      assertEquals(0, count("select count(*) from change"));

      f.setRazaoSocial("Outro Nome");
      f.Save();
      assertEquals(1, count("select count(*) from change where type_operation = 'U'"));

      f.Delete();
      // Once deleted, the row no longer loads by its id.
      assertFalse(new CadastroPontoFuncionario().LoadDB(f.getId()));
   }

   @Test
   public void aFailedInsertRollsBackAndReportsTheDuplicateKey() throws Exception
   {
      novoFuncionario("5555").Save();
      try
      {
         // The second save with the same punch code must throw with SQLite's UNIQUE message.
         // Afterwards one employee and one change row remain and no transaction is open, so the
         // failed insert and its log entry were rolled back together.
         novoFuncionario("5555").Save();
         fail("duplicate punch code saved");
      }
      catch (Exception e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains("UNIQUE"));
      }
      assertEquals(1, count("select count(*) from cadastro_funcionario_ponto"));
      assertEquals(1, count("select count(*) from change"));
      assertFalse(BaseDados.getInstance().inTransaction());
   }

   @Test
   public void eachBaseKeepsItsOwnRulesWhileAnotherThreadOpensAnother() throws Exception
   {
      BaseDados ponto = BaseDados.getInstance();
      // Another thread opens a second base whose isTabelasLog returns false for every table. The
      // instance taken first must still log its own insert into repn.
      Thread outra = new Thread(() -> BaseDados.getInstance(RuntimeEnvironment.getApplication(), new DataBaseFuturaPonto()
      {
         @Override
         public String getBdNome()
         {
            return "OutraBase";
         }

         @Override
         public boolean isTabelasLog(String tablename)
         {
            return false;
         }
      }));
      outra.start();
      outra.join();
      try
      {
         ContentValues repn = new ContentValues();
         repn.put("_id", -5);
         // insert returns getCodigoErro() on failure, so any other value counts as success.
         assertTrue(ponto.insert("repn", repn) != ponto.getCodigoErro());
         Cursor c = ponto.select("select count(*) from change where table_name = 'repn'", null);
         assertEquals("the REP's insert is logged", 1, c.getInt(0));
         c.close();
      }
      finally
      {
         // The second instance and its file are removed, and FuturaPonto is looked up again before
         // closeBase runs.
         BaseDados.removeInstances("OutraBase");
         RuntimeEnvironment.getApplication().deleteDatabase("OutraBase");
         BaseDados.getInstance("FuturaPonto");
      }
   }

   @Test
   public void aJsonRowKeepsTheFractionOfAFloatField() throws Exception
   {
      melbeTec.model.produto.ProdutoConversao meiaCaixa = new melbeTec.model.produto.ProdutoConversao();
      // fator arrives as the JSON number 0.5. Comparing with a tolerance of 0.001 fails if loading
      // had cut it to 0 or 1.
      meiaCaixa.loadFromJSON(new TJSONObject().addPairs("id", 3).addPairs("fk_produto", 200).addPairs("fk_produto_unidade", 2)
            .addPairs("fator", new TJSONNumber(0.5)).addPairs("operacao", 0));
      assertEquals(3, (int) meiaCaixa.getId());
      assertEquals(0.5f, meiaCaixa.getFator(), 0.001f);
   }

   @Test
   public void theUpgradeToVersionThreeKeepsTheEmployeesOfVersionTwo() throws Exception
   {
      // An in-memory database gets the version-2 shape of the employee table and one row.
      // onUpgrade(2, 3) with the schema's update scripts must keep the row, set log to 0 and fill
      // data_cadastro.
      SQLiteDatabase db = SQLiteDatabase.create(null);
      db.execSQL("create table cadastro_funcionario_ponto (_id integer not null primary key, razao_social varchar(80), mobile_codigo_batida varchar(4),"
            + " codigo_cartao varchar(1000), fisica_juridica char(1) default 'J' not null, chk_funcionario char(1) default 'N' not null)");
      db.execSQL("insert into cadastro_funcionario_ponto (_id, razao_social) values (10, 'MARIA DA SILVA')");
      BaseDadosCriador.getInstance(RuntimeEnvironment.getApplication(), "FuturaPontoV2", 3, new String[0], new String[0], new DataBaseFuturaPonto().getScriptsUpdate())
            .onUpgrade(db, 2, 3);
      Cursor c = db.rawQuery("select razao_social, log, data_cadastro from cadastro_funcionario_ponto", null);
      assertTrue(c.moveToFirst());
      assertEquals("MARIA DA SILVA", c.getString(0));
      assertEquals(0, c.getInt(1));
      assertNotNull(c.getString(2));
      c.close();
      db.close();
   }

   @Test
   public void documentMustMatchThePersonType() throws Exception
   {
      CadastroPontoFuncionario f = novoFuncionario("1111");
      // The valid CPF passes. Each later value fails with its own message: a bad CPF check digit,
      // a valid CNPJ given for a natural person, a bad CNPJ check digit, and a value too short to
      // be either.
      f.ValidaCnpj_cpf();

      f.setCnpjCPF("529.982.247-24");
      assertRejected(f, "CPF inválido");
      f.setCnpjCPF("11.222.333/0001-81");
      assertRejected(f, "Pessoa física precisa de um CPF válido");
      f.setCnpjCPF("11.222.333/0001-80");
      assertRejected(f, "CNPJ inválido");
      f.setCnpjCPF("123");
      assertRejected(f, "CNPJ/CPF inválido");
   }

   /**
    * Passes only when validation throws a FuturaException with exactly this message. fail throws
    * an AssertionError, which is an Error and not an Exception, so the catch block does not
    * swallow it.
    */
   private static void assertRejected(CadastroPontoFuncionario f, String mensagem)
   {
      try
      {
         f.ValidaCnpj_cpf();
         fail("accepted " + f.getCnpjCPF());
      }
      catch (Exception e)
      {
         assertTrue(e instanceof FuturaException);
         assertEquals(mensagem, e.getMessage());
      }
   }
}
