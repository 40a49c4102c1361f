/*
 * Builds the printable text of a register closing or of one cash movement from the caixa_item
 * table and sends it to Android's print service as a one-page PDF. execute calls linhas to read
 * the rows, then hands them to the Documento adapter, which the print framework drives through
 * onLayout and then onWrite. Any exception while building the lines or starting the print goes to
 * the listener's onErro.
 */
package melbeTec.geral;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;

import br.com.futura.lib.tipo.TiposCaixa;

import futura.android.basedados.br.BaseDados;
import futura.android.util.br.Formatadores;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The print of a register's closing or of one cash movement: its text lines, and the print
 * through Android's print service when no Bluetooth printer is set.
 */
public class ImpressaoMovimentoCaixa
{
   public enum ImpressaoTipo
   {
      FECHAMENTO, MOVIMENTACAO
   }

   public interface Listener
   {
      void onSucesso();

      void onErro(Exception e);
   }

   /** pId is the register's id for a closing and the item's id for a movement. */
   public static void execute(Activity pActivity, int pId, ImpressaoTipo pTipo, Listener pListener)
   {
      try
      {
         // The lines are built before the print job starts, so a database failure reaches onErro
         // before any print dialog opens.
         final ArrayList<String> linhas = linhas(pId, pTipo);
         PrintManager impressao = (PrintManager) pActivity.getSystemService(Context.PRINT_SERVICE);
         // onSucesso means the job was handed to the print service; the PDF itself is written
         // later, when the framework calls onWrite.
         impressao.print(pTipo.name() + "_" + pId, new Documento(pActivity, linhas), null);
         pListener.onSucesso();
      }
      catch (Exception e)
      {
         pListener.onErro(e);
      }
   }

   /** The closing lists every item of the register and its balance; a movement, its item. */
   public static ArrayList<String> linhas(int pId, ImpressaoTipo pTipo) throws Exception
   {
      ArrayList<String> linhas = new ArrayList<>();
      Formatadores formato = Formatadores.getInstance();
      // One query serves both kinds: a closing filters on fk_caixa to get every item of the
      // register, a movement on _id to get its single item.
      String filtro = pTipo == ImpressaoTipo.FECHAMENTO ? "fk_caixa" : "_id";
      Cursor cursor = BaseDados.getInstance().select("select fk_caixa, movimento_tipo, valor, historico from caixa_item where " + filtro
            + " = ? order by _id", new String[]{String.valueOf(pId)});
      linhas.add(pTipo == ImpressaoTipo.FECHAMENTO ? "FECHAMENTO DE CAIXA" : "MOVIMENTO DE CAIXA");
      float saldo = 0;
      for (boolean linha = cursor != null; linha; linha = cursor.moveToNext())
      {
         // Only on the first row, while the title is the sole line, is the register number added,
         // e.g. ["FECHAMENTO DE CAIXA", "Caixa: 5"].
         if (linhas.size() == 1)
            linhas.add("Caixa: " + cursor.getInt(0));
         // Movement kinds are stored as their enum ordinal; anything other than ENTRADA counts as
         // an exit and is subtracted, e.g. entries 100 and 20 with an exit of 30 give a balance of
         // 90.
         boolean entrada = cursor.getInt(1) == TiposCaixa.TipoMovimento.ENTRADA.ordinal();
         saldo += entrada ? cursor.getFloat(2) : -cursor.getFloat(2);
         linhas.add((entrada ? "ENTRADA " : "SAIDA ") + formato.formataMoeda(cursor.getFloat(2)) + " " + cursor.getString(3));
      }
      if (cursor != null)
         cursor.close();
      // Only a closing gets the SALDO line; a movement prints its title, register and item alone.
      if (pTipo == ImpressaoTipo.FECHAMENTO)
         linhas.add("SALDO " + formato.formataMoeda(saldo));
      return linhas;
   }

   /** One page with the lines. */
   private static class Documento extends PrintDocumentAdapter
   {
      private final Context mContext;
      private final ArrayList<String> mLinhas;
      /**
       * Kept from onLayout because onWrite needs the page size and margins chosen in the print
       * dialog.
       */
      private PrintAttributes mAtributos;

      Documento(Context pContext, ArrayList<String> pLinhas)
      {
         mContext = pContext;
         mLinhas = pLinhas;
      }

      @Override
      public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
            LayoutResultCallback callback, Bundle extras)
      {
         mAtributos = newAttributes;
         // The first line, the title, names the document; the page count is fixed at one, and
         // passing true tells the framework the layout changed.
         callback.onLayoutFinished(new PrintDocumentInfo.Builder(mLinhas.get(0)).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
               .setPageCount(1).build(), true);
      }

      @Override
      public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
            WriteResultCallback callback)
      {
         PrintedPdfDocument documento = new PrintedPdfDocument(mContext, mAtributos);
         PdfDocument.Page pagina = documento.startPage(0);
         Canvas canvas = pagina.getCanvas();
         Paint paint = new Paint();
         paint.setTextSize(12);
         for (int i = 0; i < mLinhas.size(); i++)
            canvas.drawText(mLinhas.get(i), 36, 48 + i * 16, paint);
         documento.finishPage(pagina);
         try (FileOutputStream saida = new FileOutputStream(destination.getFileDescriptor()))
         {
            documento.writeTo(saida);
            // ALL_PAGES is reported whatever range was asked for, since the document holds its
            // single page.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
         }
         catch (Exception e)
         {
            callback.onWriteFailed(e.getMessage());
         }
         finally
         {
            // Closing in finally releases the PDF whether writing succeeded or failed.
            documento.close();
         }
      }
   }
}
