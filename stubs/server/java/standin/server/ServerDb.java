// Stand-in for the maker's DataSnap server (stubs/): its database, an H2 base over JDBC, and the
// conversion of its rows to and from the JSON the app exchanges.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerDb
{
   // the app writes and parses dates as yyyy\MM\dd (BaseDados' ORM)
   static final String DATA = "yyyy\\MM\\dd";
   static final String DATA_HORA = "yyyy\\MM\\dd HH:mm:ss";
   static final String HORA = "HH:mm:ss";

   private final Connection mConnection;

   public ServerDb(String jdbcUrl) throws Exception
   {
      mConnection = DriverManager.getConnection(jdbcUrl, "sa", "");
      runScript(ServerDb.class.getResourceAsStream("schema.sql"));
   }

   public Connection getConnection()
   {
      return mConnection;
   }

   /** Runs the statements of a script, separated by ';' at line ends. */
   public synchronized void runScript(InputStream script) throws Exception
   {
      String text = new String(script.readAllBytes(), StandardCharsets.UTF_8);
      try (Statement st = mConnection.createStatement())
      {
         for (String sql : text.split(";\\s*\\n"))
         {
            String clean = sql.replaceAll("(?m)^\\s*--.*$", "").trim();
            if (!clean.isEmpty())
               st.execute(clean);
         }
      }
   }

   public synchronized int nextId() throws SQLException
   {
      try (Statement st = mConnection.createStatement(); ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR GEN_ID"))
      {
         rs.next();
         return rs.getInt(1);
      }
   }

   /** The rows of a query as JSON objects named by the column labels. */
   public synchronized JSONArray query(String sql, Object... params) throws Exception
   {
      JSONArray rows = new JSONArray();
      try (PreparedStatement st = mConnection.prepareStatement(sql))
      {
         for (int i = 0; i < params.length; i++)
            st.setObject(i + 1, params[i]);
         try (ResultSet rs = st.executeQuery())
         {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next())
            {
               JSONObject row = new JSONObject();
               for (int c = 1; c <= md.getColumnCount(); c++)
                  row.put(md.getColumnLabel(c).toUpperCase(), toJson(rs, c, md.getColumnType(c)));
               rows.put(row);
            }
         }
      }
      return rows;
   }

   public synchronized int update(String sql, Object... params) throws SQLException
   {
      try (PreparedStatement st = mConnection.prepareStatement(sql))
      {
         for (int i = 0; i < params.length; i++)
            st.setObject(i + 1, params[i]);
         return st.executeUpdate();
      }
   }

   private static Object toJson(ResultSet rs, int c, int type) throws Exception
   {
      Object value = rs.getObject(c);
      if (value == null)
         return JSONObject.NULL;
      switch (type)
      {
         case Types.DATE:
            return new SimpleDateFormat(DATA).format(rs.getDate(c));
         case Types.TIMESTAMP:
         case Types.TIMESTAMP_WITH_TIMEZONE:
            return new SimpleDateFormat(DATA_HORA).format(rs.getTimestamp(c));
         case Types.TIME:
            return new SimpleDateFormat(HORA).format(rs.getTime(c));
         case Types.CLOB:
            Clob clob = rs.getClob(c);
            return clob.getSubString(1, (int) clob.length());
         default:
            if (value instanceof Number || value instanceof Boolean)
               return value;
            return value.toString();
      }
   }

   /** The columns of a table, upper case, with their JDBC types. */
   public synchronized Map<String, Integer> columns(String table) throws SQLException
   {
      Map<String, Integer> result = new LinkedHashMap<>();
      try (ResultSet rs = mConnection.getMetaData().getColumns(null, null, table.toUpperCase(), null))
      {
         while (rs.next())
            result.put(rs.getString("COLUMN_NAME").toUpperCase(), rs.getInt("DATA_TYPE"));
      }
      return result;
   }

   /**
    * The table's column for a name the app sends: the column itself, or the compatibility column
    * that stands for it (COMPAT_X_1, COMPATIBILIDADE_X_1); null when the table has none.
    */
   static String column(Map<String, Integer> columns, String name)
   {
      String n = name.toUpperCase();
      for (String candidate : new String[]{n, "COMPAT_" + n + "_1", "COMPATIBILIDADE_" + n + "_1"})
         if (columns.containsKey(candidate))
            return candidate;
      return null;
   }

   /** A JSON value as the column's type takes it. */
   static Object toColumn(Object value, int type) throws ParseException
   {
      if (value == null || value == JSONObject.NULL)
         return null;
      if (value instanceof String)
      {
         String text = ((String) value).trim();
         switch (type)
         {
            case Types.DATE:
               return text.isEmpty() ? null : new java.sql.Date(parseData(text, false).getTime());
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
               return text.isEmpty() ? null : new java.sql.Timestamp(parseData(text, text.length() > 10).getTime());
            case Types.TIME:
               return text.isEmpty() ? null : java.sql.Time.valueOf(text.length() == 5 ? text + ":00" : text);
         }
      }
      return value;
   }

   private static java.util.Date parseData(String text, boolean comHora) throws ParseException
   {
      String normal = text.replace('\\', '-').replace('/', '-');
      return new SimpleDateFormat(comHora ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(normal);
   }

   /** Inserts the values into the table's columns (others are left out). */
   public synchronized void insert(String table, Map<String, Object> values) throws Exception
   {
      Map<String, Integer> columns = columns(table);
      List<String> names = new ArrayList<>();
      List<Object> params = new ArrayList<>();
      for (Map.Entry<String, Object> e : values.entrySet())
      {
         String col = column(columns, e.getKey());
         if (col != null && !names.contains(col))
         {
            names.add(col);
            params.add(toColumn(e.getValue(), columns.get(col)));
         }
      }
      update("INSERT INTO " + table + " (" + String.join(", ", names) + ") VALUES ("
            + String.join(", ", java.util.Collections.nCopies(names.size(), "?")) + ")", params.toArray());
   }

   /** Updates the table's columns of the rows whose key column has the value; answers the rows changed. */
   public synchronized int update(String table, String keyColumn, Object key, Map<String, Object> values) throws Exception
   {
      Map<String, Integer> columns = columns(table);
      List<String> sets = new ArrayList<>();
      List<Object> params = new ArrayList<>();
      for (Map.Entry<String, Object> e : values.entrySet())
      {
         String col = column(columns, e.getKey());
         if (col != null && !col.equals("ID") && !col.equals(keyColumn))
         {
            sets.add(col + " = ?");
            params.add(toColumn(e.getValue(), columns.get(col)));
         }
      }
      if (sets.isEmpty())
         return 0;
      params.add(key);
      return update("UPDATE " + table + " SET " + String.join(", ", sets) + " WHERE " + keyColumn + " = ?", params.toArray());
   }
}
