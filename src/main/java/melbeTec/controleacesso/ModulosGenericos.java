package melbeTec.controleacesso;

/**
 * Os modulos da biblioteca de vendas; cada um e gravado pelo nome.
 */
public enum ModulosGenericos implements ModuloAcesso
{
   SysModulo_DescontoAcima, SysModulo_VendaAbaixoMinimo, SysModulo_VendedorVendas, SysModulo_AbrirFecharCaixa, SysModulo_MovimentoCaixa,
   SysModulo_VisualizarCaixaFechamento, SysModulo_CancelarVendaAndamento, SysModulo_CancelarVendaConcluida, SysModulo_CancelarBaixa,
   SysModulo_CancelarNotaFiscal;

   @Override
   public String getModulo()
   {
      return name();
   }
}
