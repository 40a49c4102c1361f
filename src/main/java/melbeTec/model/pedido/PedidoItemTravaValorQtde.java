/*
 * Enforces per-item sale locks taken from the parameters: a minimum value on the line total or the
 * unit price, a minimum quantity and a maximum quantity. The outcome is reported through a
 * listener instead of an exception: each check throws internally, and the catch turns the
 * exception into onTrava, while passing every check calls onSucesso. The two execute overloads run
 * the same logic. One reads everything from a PedidoItem; the other takes a product plus quantity
 * and values supplied by the caller. The three enums are the parameter choices, each carrying a
 * localized label.
 */
package melbeTec.model.pedido;

import br.com.futura.genericmodel.R;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModulosGenericos;
import melbeTec.model.geral.Parametros;
import melbeTec.model.produto.Produto;

public class PedidoItemTravaValorQtde {
    /**
     * Each enum's toString resolves its label through ApplicationContext, so labels need the
     * application context to be available.
     */
    public  enum TravaQuantidadeMaximaVendaTipo {
        NAO(R.string.nao),
        SIM(R.string.sim);

        int mString;

        TravaQuantidadeMaximaVendaTipo(int string) {
            mString = string;
        }

        @Override
        public String toString() {
            return ApplicationContext.get().getString(mString);
        }
    }

    public  enum TravaQuantidadeMinimaVendaTipo {
        NAO(R.string.nao),
        SIM(R.string.sim);

        int mString;

        TravaQuantidadeMinimaVendaTipo(int string) {
            mString = string;
        }

        @Override
        public String toString() {
            return ApplicationContext.get().getString(mString);
        }
    }

    public  enum TravaValorMinimoVendaTipo {
        NAO(R.string.nao),
        VALOR_TOTAL(R.string.sim_valor_total),
        VALOR_UNITARIO(R.string.sim_valor_unitario);

        int mString;

        TravaValorMinimoVendaTipo(int string) {
            mString = string;
        }

        @Override
        public String toString() {
            return ApplicationContext.get().getString(mString);
        }
    }

    /**
     * When a listener is given, each execute call makes exactly one callback. onTrava receives the
     * message of the exception that stopped the checks.
     */
    public interface PedidoItemTravaValorQtdeListener {
        void onTrava(String mensagem);
        void onSucesso();
    }

    /**
     * The checks run when the maximum-quantity lock is on, or when a minimum lock is on and the
     * user lacks VendaAbaixoMinimo. Once inside, every configured check runs, whatever that
     * permission says.
     */
    public static void execute(PedidoItem item, PedidoItemTravaValorQtdeListener travaValorQtdeListener) {

        // A permissão de venda abaixo do mínimo não dispensa a trava de quantidade máxima
        if (Parametros.getInstace().getTravaQtdMaximaVenda() != PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo.NAO ||
                    (
                            (Parametros.getInstace().getTravaQtdMinimaVenda() == PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo.SIM ||
                            Parametros.getInstace().getTravaValorMinimoVenda() != PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo.NAO) &&
                            !ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendaAbaixoMinimo)
                    )){

            try {
                // NAO has no case, so no value check is made. The checks run in a fixed order
                // (value, minimum quantity, maximum quantity) and only the first failure is
                // reported.
                switch (Parametros.getInstace().getTravaValorMinimoVenda()) {
                    case VALOR_TOTAL:
                        if (item.getTotalLiquido() < item.getProduto().getValorMinimoVenda()) {
                            throw new ExceptionRes(R.string.erro_trava_venda_valor_total, item.getProdutoDescricao(), item.getProduto().getValorMinimoVenda());
                        }
                        break;

                    case VALOR_UNITARIO:
                        if (item.getUnitValor() < item.getProduto().getValorMinimoVenda()) {
                            throw new ExceptionRes(R.string.erro_trava_venda_valor_unitario, item.getProdutoDescricao(), item.getProduto().getValorMinimoVenda());
                        }
                        break;
                }

                // Example: with a minimum of 6 and a quantity of 5, this throws and the listener
                // gets the minimum-quantity message.
                if (Parametros.getInstace().getTravaQtdMinimaVenda() == PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo.SIM &&
                        item.getQuantidade() < item.getProduto().getQuantidadeMinimaVenda()) {
                    throw new ExceptionRes(R.string.erro_trava_venda_qtd_minima, item.getProdutoDescricao(), item.getProduto().getQuantidadeMinimaVenda());
                }

                // A product maximum of 0 or less means no cap, and the comparison is strict, so a
                // quantity equal to the maximum passes.
                if (Parametros.getInstace().getTravaQtdMaximaVenda() == PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo.SIM &&
                        item.getProduto().getQuantidadeMaximaVenda() > 0 &&
                        item.getQuantidade() > item.getProduto().getQuantidadeMaximaVenda()) {
                    throw new ExceptionRes(R.string.erro_trava_venda_qtd_maxima, item.getProdutoDescricao(), item.getProduto().getQuantidadeMaximaVenda());
                }

                if (travaValorQtdeListener != null) {
                    travaValorQtdeListener.onSucesso();
                }
            } catch (Exception e) {
                if (travaValorQtdeListener != null) {
                    travaValorQtdeListener.onTrava(e.getMessage());
                }
            }
            // Returning here keeps the trailing onSucesso from firing a second callback.
            return;
        }

        if (travaValorQtdeListener != null) {
            travaValorQtdeListener.onSucesso();
        }
    }
    /**
     * Same checks as the PedidoItem overload, but against caller-supplied values. For example,
     * with a minimum of 5 and the VALOR_UNITARIO lock, vlrUnitario 4.5 leads to onTrava, while
     * vlrTotal is only compared under VALOR_TOTAL.
     */
    public static void execute(Produto produto, float qtd, float vlrUnitario, float vlrTotal, PedidoItemTravaValorQtde.PedidoItemTravaValorQtdeListener travaValorQtdeListener) {

        if (Parametros.getInstace().getTravaQtdMaximaVenda() != PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo.NAO ||
                (
                        (Parametros.getInstace().getTravaQtdMinimaVenda() == PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo.SIM ||
                                Parametros.getInstace().getTravaValorMinimoVenda() != PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo.NAO) &&
                                !ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendaAbaixoMinimo)
                )){

            try {
                switch (Parametros.getInstace().getTravaValorMinimoVenda()) {
                    case VALOR_TOTAL:
                        if (vlrTotal < produto.getValorMinimoVenda()) {
                            throw new ExceptionRes(R.string.erro_trava_venda_valor_total, produto.getDescricao(), produto.getValorMinimoVenda());
                        }
                        break;

                    case VALOR_UNITARIO:
                        if (vlrUnitario < produto.getValorMinimoVenda()) {
                            throw new ExceptionRes(R.string.erro_trava_venda_valor_unitario, produto.getDescricao(), produto.getValorMinimoVenda());
                        }
                        break;
                }

                if (Parametros.getInstace().getTravaQtdMinimaVenda() == PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo.SIM &&
                        qtd < produto.getQuantidadeMinimaVenda()) {
                    throw new ExceptionRes(R.string.erro_trava_venda_qtd_minima, produto.getDescricao(), produto.getQuantidadeMinimaVenda());
                }

                if (Parametros.getInstace().getTravaQtdMaximaVenda() == PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo.SIM &&
                        produto.getQuantidadeMaximaVenda() > 0 &&
                        qtd > produto.getQuantidadeMaximaVenda()) {
                    throw new ExceptionRes(R.string.erro_trava_venda_qtd_maxima, produto.getDescricao(), produto.getQuantidadeMaximaVenda());
                }

                if (travaValorQtdeListener != null) {
                    travaValorQtdeListener.onSucesso();
                }
            } catch (Exception e) {
                if (travaValorQtdeListener != null) {
                    travaValorQtdeListener.onTrava(e.getMessage());
                }
            }
            return;
        }

        if (travaValorQtdeListener != null) {
            travaValorQtdeListener.onSucesso();
        }
    }
}
