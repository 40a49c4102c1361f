package melbeTec.bd.cadastro;

import melbeTec.model.geral.GrupoVendasItem;

/**
 * Gravacao dos grupos de vendas de um cliente.
 */
public class GrupoVendaItemDB
{
   public void save(GrupoVendasItem item) throws Exception
   {
      item.Save();
   }
}
