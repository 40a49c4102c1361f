// Stand-in for the maker's DataSnap server (stubs/): a small HTTP server on 127.0.0.1 that answers
// the server methods the app calls (DSRESTConnection's JSON form) from its own H2 base, doing the
// work for real: queries run their SQL, change batches are applied to the tables, and the receipts
// and the AFD are mailed over SMTP.
//   start: java ... standin.server.PontoServer [port] [seed.sql] [smtp-host:port] [folder of the data zips, served on port 80]
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PontoServer
{
   private static final AtomicInteger sBases = new AtomicInteger();

   private final ServerDb mDb;
   private final ServerMail mMail;
   private HttpServer mHttp;

   public PontoServer(String smtpHost, int smtpPort) throws Exception
   {
      mDb = new ServerDb("jdbc:h2:mem:ponto" + sBases.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
      mMail = new ServerMail(smtpHost, smtpPort, "ponto@localhost");
   }

   public static void main(String[] args) throws Exception
   {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
      String[] smtp = (args.length > 2 ? args[2] : "127.0.0.1:3025").split(":");
      PontoServer server = new PontoServer(smtp[0], Integer.parseInt(smtp[1]));
      if (args.length > 1)
         try (FileInputStream seed = new FileInputStream(args[1]))
         {
            server.getDb().runScript(seed);
         }
      server.start(port);
      System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort());
      if (args.length > 3)
      {
         server.servirArquivos(new java.io.File(args[3]), 80);
         System.out.println("Data zips of " + args[3] + " on http://127.0.0.1/basesmobile/");
      }
   }

   public ServerDb getDb()
   {
      return mDb;
   }

   /** Listens on 127.0.0.1 at the port (0: a free one). */
   public void start(int port) throws Exception
   {
      mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      mHttp.createContext("/datasnap/rest/", this::handle);
      mHttp.createContext("/api/", this::api);
      mHttp.start();
   }

   public int getPort()
   {
      return mHttp.getAddress().getPort();
   }

   public void stop()
   {
      mHttp.stop(0);
      if (mArquivos != null)
         mArquivos.stop(0);
   }

   private HttpServer mArquivos;
   private final java.util.Set<String> mSessoes = java.util.concurrent.ConcurrentHashMap.newKeySet();

   /**
    * The REST API of the sales apps' import: login with a token (its CONFIGURACAO_MOBILE row) for a
    * bearer session, then the token's settings, the pages of a table (a table the server does not
    * hold has no rows), the last change id of each origin (CHANGE_TABLET) and the base's build (VERSAO).
    * Errors answer {"erros": ...}.
    */
   private void api(HttpExchange exchange) throws java.io.IOException
   {
      int status = 200;
      Object resposta;
      try
      {
         String caminho = exchange.getRequestURI().getPath().substring("/api/".length());
         String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
         String sessao = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("(?i)^bearer ", "");
         if (caminho.startsWith("login"))
         {
            String token = new JSONObject(body).getString("token");
            if (configuracaoMobile(token).length() == 0)
            {
               status = 401;
               resposta = new JSONObject().put("erros", "Token " + token + " não encontrado.");
            }
            else
            {
               sessao = java.util.UUID.randomUUID().toString();
               mSessoes.add(sessao);
               resposta = new JSONObject().put("access_token", sessao);
            }
         }
         else if (!mSessoes.contains(sessao))
         {
            status = 401;
            resposta = new JSONObject().put("erros", "Sessão inválida.");
         }
         else if (caminho.equals("token-config"))
            resposta = configuracaoMobile(new JSONObject(body).getString("token")).getJSONObject(0);
         else if (caminho.equals("change-tablet"))
            resposta = new JSONObject().put("values", mDb.query("SELECT ORIGEM AS CHANGE_TABLET_BASE_ORIGEM, ULTIMO_ID AS CHANGE_TABLET_ID FROM CHANGE_TABLET"));
         else if (caminho.equals("version"))
            resposta = new JSONObject().put("buildBd", mDb.query("SELECT BUILD_BD FROM VERSAO").getJSONObject(0).getInt("BUILD_BD"));
         else if (caminho.startsWith("tables/"))
         {
            String tabela = caminho.substring("tables/".length()).toUpperCase(Locale.ROOT);
            Map<String, String> query = new HashMap<>();
            for (String par : String.valueOf(exchange.getRequestURI().getQuery()).split("&"))
               query.put(par.split("=")[0], par.substring(par.indexOf('=') + 1));
            resposta = new JSONObject().put("values", mDb.columns(tabela).isEmpty() ? new JSONArray()
                  : mDb.query("SELECT * FROM " + tabela + " ORDER BY 1 LIMIT ? OFFSET ?", Integer.parseInt(query.get("first")), Integer.parseInt(query.get("skip"))));
         }
         else
         {
            status = 404;
            resposta = new JSONObject().put("erros", "Não encontrado: " + caminho);
         }
      }
      catch (Exception e)
      {
         status = 500;
         resposta = "{\"erros\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
      }
      responder(exchange, status, resposta.toString());
   }

   /**
    * The web server beside it, where the apps download the data zips (/basesmobile/bases/<id>/dados.zip):
    * the files of the folder, each with its Last-Modified date, on 127.0.0.1 at the port (the apps
    * ask port 80).
    */
   public void servirArquivos(java.io.File pasta, int port) throws Exception
   {
      mArquivos = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      mArquivos.createContext("/basesmobile/", exchange ->
      {
         java.io.File arquivo = new java.io.File(pasta, exchange.getRequestURI().getPath().substring("/basesmobile/".length()));
         if (!arquivo.isFile() || !arquivo.getCanonicalPath().startsWith(pasta.getCanonicalPath()))
            exchange.sendResponseHeaders(404, -1);
         else
         {
            exchange.getResponseHeaders().set("Last-Modified", java.time.format.DateTimeFormatter.RFC_1123_DATE_TIME.format(
                  java.time.Instant.ofEpochMilli(arquivo.lastModified()).atZone(java.time.ZoneOffset.UTC)));
            exchange.sendResponseHeaders(200, arquivo.length());
            try (OutputStream out = exchange.getResponseBody())
            {
               java.nio.file.Files.copy(arquivo.toPath(), out);
            }
         }
         exchange.close();
      });
      mArquivos.start();
   }

   private void handle(HttpExchange exchange) throws java.io.IOException
   {
      String reply;
      int status = 200;
      try
      {
         String[] path = exchange.getRequestURI().getPath().split("/");
         String method = path[path.length - 1];
         String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
         JSONArray params = body.isEmpty() ? new JSONArray() : new JSONArray(body);
         reply = "{\"result\":" + call(method, params) + "}";
      }
      catch (NoSuchMethodException e)
      {
         status = 404;
         reply = "{\"error\":" + JSONObject.quote("Método não disponível no servidor: " + e.getMessage()) + "}";
      }
      catch (Exception e)
      {
         status = 500;
         reply = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
      }
      responder(exchange, status, reply);
   }

   /** Answers the JSON text with the status. */
   private static void responder(HttpExchange exchange, int status, String json) throws java.io.IOException
   {
      byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      exchange.sendResponseHeaders(status, bytes.length);
      try (OutputStream out = exchange.getResponseBody())
      {
         out.write(bytes);
      }
   }

   private static JSONObject ok() throws Exception
   {
      return new JSONObject().put("returnValue", true).put("pErros", "");
   }

   private static JSONObject erro(Exception e) throws Exception
   {
      return new JSONObject().put("returnValue", false).put("pErros", String.valueOf(e.getMessage()));
   }

   JSONObject call(String method, JSONArray p) throws Exception
   {
      switch (method)
      {
         case "EchoString":
            return new JSONObject().put("returnValue", p.getString(0));
         case "GetRegistros":
            return getRegistros(p.getString(0));
         case "Lote":
            return lote(p.getJSONArray(0));
         case "Insert":
            return insert(p.getString(0), p.getJSONObject(1));
         case "Update":
            return update(p.getString(0), p.getString(2), p.getJSONObject(3));
         case "Delete":
            return delete(p.getString(0), p.getString(2));
         case "VerificaCadatroCNPFCPF":
            return verificaCadastro(p.getString(0));
         case "GetTokenPontoConfig":
            return getTokenPontoConfig(p.getString(0));
         case "AlterarSenhaMobileBatida":
            return alterarFuncionario("MOBILE_CODIGO_BATIDA", p.getString(0), p.getString(1));
         case "AlterarCodigoCartao":
            return alterarFuncionario("COMPATIBILIDADE_CODIGO_CARTAO_1", p.getString(0), p.getString(1));
         case "EnviarMeusComprovantes":
            return enviarMeusComprovantes(p.getJSONObject(0));
         case "EnviarAFD":
            return enviarAFD(p.getJSONObject(0));
         case "EsqueciMeuToken":
            return esqueciMeuToken(p.getString(0));
         case "BalancoAtivos":
            return ok().put("pQuantidade", mDb.query("SELECT COUNT(*) AS QUANTIDADE FROM BALANCO WHERE FK_EMPRESA = ? AND STATUS = 0", p.getInt(0)).getJSONObject(0).getInt("QUANTIDADE"));
         case "ListaToBalanco":
            return listaToBalanco(p.getInt(0));
         case "ListaToCompraInteligente":
            mDb.update("INSERT INTO COMPRA_INTELIGENTE_ITEM (ID, FK_PRODUTO_LISTA, FK_PRODUTO, QUANTIDADE) SELECT ?, FK_PRODUTO_LISTA, FK_PRODUTO, QUANTIDADE "
                  + "FROM PRODUTO_LISTA_ITEM WHERE ID = ? AND FK_PRODUTO_LISTA = ?", mDb.nextId(), p.getInt(1), p.getInt(0));
            return ok();
         case "CalculaPedido":
            return mDb.update("UPDATE PEDIDO SET TOTAL_PEDIDO = (SELECT COALESCE(SUM(QUANTIDADE * VALOR_UNITARIO), 0) FROM PEDIDO_ITEM WHERE FK_PEDIDO = PEDIDO.ID) WHERE ID = ?", p.getInt(0)) == 1
                  ? ok() : new JSONObject().put("returnValue", false).put("pErros", "Pedido " + p.getInt(0) + " não encontrado.");
         case "AtualizacaoAutomatica":
            return ok();
         case "GetTokenConfig":
            return getTokenConfig(p.getString(0));
         case "CancelarPedido":
            return cancelarPedido(p.getInt(0), p.getInt(2), p.getInt(3), p.getBoolean(6), p.isNull(7) ? null : p.getString(7));
         default:
            throw new NoSuchMethodException(method);
      }
   }

   // ===============================================
   // ==== Consulta
   // ===============================================

   private JSONObject getRegistros(String sql) throws Exception
   {
      try
      {
         String texto = sql.trim().replaceAll(";\\s*$", "");
         if (!texto.toLowerCase(Locale.ROOT).startsWith("select"))
            throw new IllegalArgumentException("Somente consultas (SELECT) são aceitas");
         return ok().put("pResult", mDb.query(texto));
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   private JSONObject verificaCadastro(String cnpjCpf) throws Exception
   {
      try
      {
         String digitos = cnpjCpf.replaceAll("\\D", "");
         JSONArray rows = mDb.query("SELECT ID, CNPJ_CPF FROM CADASTRO WHERE CNPJ_CPF IS NOT NULL");
         int id = -1;
         for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("CNPJ_CPF").replaceAll("\\D", "").equals(digitos))
               id = rows.getJSONObject(i).getInt("ID");
         return ok().put("pID", id);
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   // ===============================================
   // ==== Gravacao das alteracoes do aparelho
   // ===============================================

   /**
    * Applies the batch's changes in order, one answer each, in the shape ReplicadorEnvio reads; as
    * the client stops reading at a refused change and sends the rest again, nothing after it is applied.
    */
   private JSONObject lote(JSONArray itens) throws Exception
   {
      JSONArray resultado = new JSONArray();
      for (int i = 0; i < itens.length(); i++)
      {
         JSONObject item = itens.getJSONObject(i);
         JSONObject resposta = new JSONObject()
               .put("change", item.getInt("change"))
               .put("tabela", item.getString("tabela"))
               .put("acao", item.getString("acao"))
               .put("chave_parametro", item.getString("chave_parametro"))
               .put("chave_valor", item.getString("chave_valor"))
               .put("master_value", item.opt("master_value"))
               .put("master_uuid", item.opt("master_uuid"));
         try
         {
            String tabela = item.getString("tabela");
            String chave = item.getString("chave_valor");
            switch (item.getString("acao").toUpperCase(Locale.ROOT))
            {
               case "I":
                  resposta.put("insert_id", inserir(tabela, item.getJSONObject("campos")));
                  break;
               case "U":
                  alterar(tabela, chave, item.getJSONObject("campos"));
                  break;
               case "D":
                  excluir(tabela, chave);
                  break;
            }
            resposta.put("resultado", true);
         }
         catch (Exception e)
         {
            resposta.put("resultado", false).put("erro", String.valueOf(e.getMessage()));
         }
         resultado.put(resposta);
         if (!resposta.getBoolean("resultado"))
            break;
      }
      return ok().put("pResultado", resultado);
   }

   private JSONObject insert(String tabela, JSONObject campos) throws Exception
   {
      try
      {
         return ok().put("pID", inserir(tabela, campos));
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   private JSONObject update(String tabela, String chave, JSONObject campos) throws Exception
   {
      try
      {
         alterar(tabela, chave, campos);
         return ok();
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   private JSONObject delete(String tabela, String chave) throws Exception
   {
      try
      {
         excluir(tabela, chave);
         return ok();
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   private static Map<String, Object> valores(JSONObject campos) throws Exception
   {
      Map<String, Object> valores = new HashMap<>();
      for (java.util.Iterator<String> nomes = campos.keys(); nomes.hasNext(); )
      {
         String nome = nomes.next();
         if (!nome.equalsIgnoreCase("ID") && !nome.equalsIgnoreCase("LOG"))
            valores.put(nome.toUpperCase(Locale.ROOT), campos.get(nome));
      }
      return valores;
   }

   // the app's employee table is the server's CADASTRO plus its CADASTRO_FUNCIONARIO row
   private static boolean isFuncionario(String tabela)
   {
      return tabela.equalsIgnoreCase("cadastro_funcionario_ponto");
   }

   /** Inserts the row under a new server id and answers it. */
   private int inserir(String tabela, JSONObject campos) throws Exception
   {
      int id = mDb.nextId();
      Map<String, Object> valores = valores(campos);
      valores.put("ID", id);
      synchronized (mDb)
      {
         mDb.getConnection().setAutoCommit(false);
         try
         {
            if (isFuncionario(tabela))
            {
               mDb.insert("CADASTRO", valores);
               Map<String, Object> funcionario = new HashMap<>(valores);
               funcionario.put("ID", mDb.nextId());
               funcionario.put("FK_CADASTRO", id);
               mDb.insert("CADASTRO_FUNCIONARIO", funcionario);
            }
            else
               mDb.insert(tabela.toUpperCase(Locale.ROOT), valores);
            mDb.getConnection().commit();
         }
         catch (Exception e)
         {
            mDb.getConnection().rollback();
            throw e;
         }
         finally
         {
            mDb.getConnection().setAutoCommit(true);
         }
      }
      return id;
   }

   private void alterar(String tabela, String chave, JSONObject campos) throws Exception
   {
      Map<String, Object> valores = valores(campos);
      int id = Integer.parseInt(chave);
      int linhas;
      if (isFuncionario(tabela))
      {
         linhas = mDb.update("CADASTRO", "ID", id, valores);
         mDb.update("CADASTRO_FUNCIONARIO", "FK_CADASTRO", id, valores);
      }
      else
         linhas = mDb.update(tabela.toUpperCase(Locale.ROOT), "ID", id, valores);
      if (linhas == 0)
         throw new IllegalStateException(tabela + " " + chave + " não existe no servidor");
   }

   private void excluir(String tabela, String chave) throws Exception
   {
      int id = Integer.parseInt(chave);
      if (isFuncionario(tabela))
      {
         mDb.update("DELETE FROM CADASTRO_FUNCIONARIO WHERE FK_CADASTRO = ?", id);
         mDb.update("DELETE FROM CADASTRO WHERE ID = ?", id);
      }
      else
         mDb.update("DELETE FROM " + tabela.toUpperCase(Locale.ROOT) + " WHERE ID = ?", id);
   }

   // ===============================================
   // ==== Ponto
   // ===============================================

   private JSONObject getTokenPontoConfig(String token) throws Exception
   {
      try
      {
         JSONArray rows = mDb.query("SELECT * FROM TOKEN_MOBILE_PONTO WHERE TOKEN = ?", token);
         if (rows.length() == 0)
            return new JSONObject().put("returnValue", false).put("pErros", "Token " + token + " não encontrado.");
         return ok().put("pResult", rows);
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   // ===============================================
   // ==== Vendas
   // ===============================================

   /** A balanço list's items go into the open balanço of the list's company (there must be one). */
   private JSONObject listaToBalanco(int lista) throws Exception
   {
      JSONArray balancos = mDb.query("SELECT B.ID FROM BALANCO B JOIN PRODUTO_LISTA L ON (L.FK_EMPRESA = B.FK_EMPRESA) WHERE L.ID = ? AND B.STATUS = 0", lista);
      if (balancos.length() != 1)
         return new JSONObject().put("returnValue", false).put("pErros", "A empresa da lista " + lista + " não tem um balanço aberto.");
      JSONArray itens = mDb.query("SELECT FK_PRODUTO, QUANTIDADE FROM PRODUTO_LISTA_ITEM WHERE FK_PRODUTO_LISTA = ?", lista);
      for (int i = 0; i < itens.length(); i++)
         mDb.update("INSERT INTO BALANCO_ITEM (ID, FK_BALANCO, FK_PRODUTO, QUANTIDADE) VALUES (?, ?, ?, ?)", mDb.nextId(),
               balancos.getJSONObject(0).getInt("ID"), itens.getJSONObject(i).get("FK_PRODUTO"), itens.getJSONObject(i).get("QUANTIDADE"));
      return ok();
   }

   /** The CONFIGURACAO_MOBILE rows of a sales app's token (the case of its letters aside). */
   private JSONArray configuracaoMobile(String token) throws Exception
   {
      return mDb.query("SELECT * FROM CONFIGURACAO_MOBILE WHERE UPPER(TOKEN) = UPPER(?)", token);
   }

   /** The server settings of a sales app's token (its CONFIGURACAO_MOBILE row); no rows for an unknown token. */
   private JSONObject getTokenConfig(String token) throws Exception
   {
      try
      {
         return ok().put("pResult", configuracaoMobile(token));
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   // PEDIDO.STATUS and NOTA_FISCAL.MODELO_DOC_FISCAL hold the ordinals of the app's enums
   private static final int PEDIDO_ABERTO = 1, PEDIDO_CANCELADO = 4, CUPOM_FISCAL_ELETRONICO = 1;

   /**
    * Cancels the order (its register items go, its note is cancelled) or only its "baixa" (the
    * register items go and the order is open again). With somenteGerar, a coupon's cancellation
    * XML is answered for the device to print.
    */
   private JSONObject cancelarPedido(int pedido, int operacao, int usuario, boolean somenteGerar, String justificativa) throws Exception
   {
      try
      {
         JSONArray pedidos = mDb.query("SELECT STATUS, TOTAL_PEDIDO FROM PEDIDO WHERE ID = ?", pedido);
         if (pedidos.length() == 0)
            throw new IllegalStateException("Pedido " + pedido + " não encontrado no servidor");
         if (pedidos.getJSONObject(0).getInt("STATUS") == PEDIDO_CANCELADO)
            throw new IllegalStateException("Pedido " + pedido + " já está cancelado");
         mDb.update("DELETE FROM CAIXA_ITEM WHERE FK_PEDIDO = ?", pedido);
         if (operacao == 1)
         {
            mDb.update("UPDATE PEDIDO SET STATUS = ? WHERE ID = ?", PEDIDO_ABERTO, pedido);
            return ok().put("pAviso", "Baixa do pedido " + pedido + " cancelada");
         }
         mDb.update("UPDATE PEDIDO SET STATUS = ?, MOTIVO_CANCELAMENTO = ?, FK_USUARIO_PED_CANCELAMENTO = ?, DATA_CANCELAMENTO = CURRENT_DATE WHERE ID = ?",
               PEDIDO_CANCELADO, justificativa, usuario, pedido);
         JSONObject resposta = ok().put("pAviso", "Pedido " + pedido + " cancelado");
         JSONArray notas = mDb.query("SELECT ID, MODELO_DOC_FISCAL, CHAVE FROM NOTA_FISCAL WHERE FK_PEDIDO = ?", pedido);
         if (notas.length() > 0)
         {
            JSONObject nota = notas.getJSONObject(0);
            mDb.update("UPDATE NOTA_FISCAL SET CANCELADA = 'S' WHERE ID = ?", nota.getInt("ID"));
            if (somenteGerar && nota.getInt("MODELO_DOC_FISCAL") == CUPOM_FISCAL_ELETRONICO)
               resposta.put("pNotaXml", "<CFeCanc><infCFe chCanc=\"CFe" + nota.getString("CHAVE") + "\"><ide><dEmi>"
                     + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + "</dEmi></ide><total><vCFe>"
                     + pedidos.getJSONObject(0).get("TOTAL_PEDIDO") + "</vCFe></total></infCFe></CFeCanc>");
         }
         return resposta;
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   /** Mails the release code (the company's token) to the company's addresses and answers them. */
   private JSONObject esqueciMeuToken(String cnpj) throws Exception
   {
      try
      {
         int empresa = verificaCadastro(cnpj).getInt("pID");
         JSONArray tokens = mDb.query("SELECT T.TOKEN, C.E_MAIL, C.E_MAIL_ALTERNATIVO FROM TOKEN_MOBILE_PONTO T "
               + "JOIN CADASTRO C ON C.ID = T.FK_EMPRESA WHERE C.ID = ? AND C.CHK_EMPRESA = 'S'", empresa);
         if (tokens.length() == 0)
            throw new IllegalStateException("Nenhum código de liberação encontrado para o CNPJ " + cnpj);
         JSONObject t = tokens.getJSONObject(0);
         String email = t.isNull("E_MAIL") ? "" : t.getString("E_MAIL");
         String alternativo = t.isNull("E_MAIL_ALTERNATIVO") ? "" : t.getString("E_MAIL_ALTERNATIVO");
         if (email.isEmpty() && alternativo.isEmpty())
            throw new IllegalStateException("A empresa não tem e-mail cadastrado");
         for (String para : new String[]{email, alternativo})
            if (!para.isEmpty())
               mMail.send(para, "Código de liberação do ponto", "Código de liberação: " + t.getString("TOKEN"), null, null);
         return ok().put("pEmail", email).put("pEmailAlternativo", alternativo);
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   /** Sets a code column of the employee (the app's employee id is the CADASTRO id). */
   private JSONObject alterarFuncionario(String coluna, String funcionario, String codigo) throws Exception
   {
      try
      {
         if (mDb.update("UPDATE CADASTRO_FUNCIONARIO SET " + coluna + " = ? WHERE FK_CADASTRO = ?", codigo, Integer.parseInt(funcionario)) == 0)
            throw new IllegalStateException("Funcionário " + funcionario + " não encontrado no servidor");
         return ok();
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   private static Date[] mes(String periodo) throws Exception
   {
      Calendar ini = Calendar.getInstance();
      ini.setTime(new SimpleDateFormat("yyyy-MM").parse(periodo));
      Calendar fim = (Calendar) ini.clone();
      fim.add(Calendar.MONTH, 1);
      fim.add(Calendar.DAY_OF_MONTH, -1);
      return new Date[]{ini.getTime(), fim.getTime()};
   }

   /** Mails the employee's punches of the month. */
   private JSONObject enviarMeusComprovantes(JSONObject dados) throws Exception
   {
      try
      {
         Date[] periodo = mes(dados.getString("PERIODO"));
         JSONArray batidas = mDb.query("SELECT B.DATA, B.HORA, B.NSR, B.NSR_MOBILE, C.RAZAO_SOCIAL, F.PIS FROM REPN_BATIDA B "
                     + "JOIN CADASTRO C ON C.ID = B.FK_FUNCIONARIO LEFT JOIN CADASTRO_FUNCIONARIO F ON F.FK_CADASTRO = C.ID "
                     + "WHERE B.FK_FUNCIONARIO = ? AND B.DATA BETWEEN ? AND ? ORDER BY B.DATA, B.HORA",
               dados.getInt("FK_FUNCIONARIO"), new java.sql.Date(periodo[0].getTime()), new java.sql.Date(periodo[1].getTime()));
         String mes = new SimpleDateFormat("MM/yyyy").format(periodo[0]);
         if (batidas.length() == 0)
            throw new IllegalStateException("Não há registros de ponto em " + mes);

         StringBuilder texto = new StringBuilder("Comprovantes de registro de ponto - " + mes + "\n")
               .append(batidas.getJSONObject(0).getString("RAZAO_SOCIAL")).append("\n\n");
         for (int i = 0; i < batidas.length(); i++)
         {
            JSONObject b = batidas.getJSONObject(i);
            texto.append(data(b.getString("DATA"))).append(' ').append(b.getString("HORA"))
                  .append("  NSR ").append(b.isNull("NSR") ? b.optString("NSR_MOBILE") : String.valueOf(b.get("NSR"))).append('\n');
         }
         mMail.send(dados.getString("EMAIL"), "Comprovantes de ponto " + mes, texto.toString(), null, null);
         return ok();
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }

   private static String data(String data) throws Exception
   {
      return new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat(ServerDb.DATA).parse(data));
   }

   /**
    * Mails the REP's AFD of the period: header (1), one record per punch (3: NSR, date, time, PIS)
    * and trailer (9), as in the official layout's short form.
    */
   private JSONObject enviarAFD(JSONObject dados) throws Exception
   {
      try
      {
         SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd");
         Date ini = iso.parse(dados.getString("PERIODO_INI"));
         Date fim = iso.parse(dados.getString("PERIODO_FIM"));
         int rep = dados.getInt("FK_REP");
         JSONArray repn = mDb.query("SELECT R.*, C.CNPJ_CPF, C.RAZAO_SOCIAL FROM REPN R LEFT JOIN CADASTRO C ON C.ID = R.FK_EMPRESA WHERE R.ID = ?", rep);
         if (repn.length() == 0)
            throw new IllegalStateException("REP " + rep + " não encontrado no servidor");
         JSONArray batidas = mDb.query("SELECT B.ID, B.NSR, B.DATA, B.HORA, F.PIS FROM REPN_BATIDA B "
                     + "LEFT JOIN CADASTRO_FUNCIONARIO F ON F.FK_CADASTRO = B.FK_FUNCIONARIO "
                     + "WHERE B.FK_REP = ? AND B.DATA BETWEEN ? AND ? ORDER BY B.DATA, B.HORA, B.ID",
               rep, new java.sql.Date(ini.getTime()), new java.sql.Date(fim.getTime()));
         if (batidas.length() == 0)
            throw new IllegalStateException("Não há registros de ponto no período");

         SimpleDateFormat dia = new SimpleDateFormat("ddMMyyyy");
         JSONObject r = repn.getJSONObject(0);
         StringBuilder afd = new StringBuilder();
         afd.append(String.format("%09d1%-14s%-150s%-17s%s%s\r\n", 0, r.optString("CNPJ_CPF").replaceAll("\\D", ""),
               r.optString("RAZAO_SOCIAL"), r.optString("SERIAL"), dia.format(ini), dia.format(fim)));
         List<String> linhas = new ArrayList<>();
         for (int i = 0; i < batidas.length(); i++)
         {
            JSONObject b = batidas.getJSONObject(i);
            int nsr = b.isNull("NSR") ? i + 1 : b.getInt("NSR");
            Date data = new SimpleDateFormat(ServerDb.DATA).parse(b.getString("DATA"));
            String hora = b.getString("HORA").replace(":", "").substring(0, 4);
            linhas.add(String.format("%09d3%s%s%012d", nsr, dia.format(data), hora, Long.parseLong("0" + b.optString("PIS").replaceAll("\\D", ""))));
         }
         for (String linha : linhas)
            afd.append(linha).append("\r\n");
         afd.append(String.format("%09d9%09d\r\n", 999999999, linhas.size()));

         String periodo = new SimpleDateFormat("dd/MM/yyyy").format(ini) + " a " + new SimpleDateFormat("dd/MM/yyyy").format(fim);
         mMail.send(dados.getString("EMAIL"), "AFD " + periodo, "AFD do REP " + r.optString("DESCRICAO") + " de " + periodo + ".",
               "AFD_" + dia.format(ini) + "_" + dia.format(fim) + ".txt", afd.toString());
         return ok();
      }
      catch (Exception e)
      {
         return erro(e);
      }
   }
}
