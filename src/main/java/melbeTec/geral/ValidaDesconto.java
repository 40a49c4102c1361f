/*
 * Checks a percentage discount against configured product and seller limits and throws
 * ExceptionRes when a limit is exceeded. validarDesconto picks the flex or the normal order-level
 * check from the flex parameter. Each order-level check returns early when there is no current
 * user or the limit type is off, reads the seller maximum from the database once, and runs every
 * item through a per-item validator with montarLista true. The per-item validators pick the
 * product limit, the seller limit or both, and all of them end in validar, which treats a zero
 * maximum as no limit.
 */
package melbeTec.geral;

import br.com.futura.genericmodel.R;
import br.com.futura.lib.tipo.TiposPedido;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.geral.Tipos;

import melbeTec.controleacesso.ControleAcesso;
import melbeTec.controleacesso.ModulosGenericos;
import melbeTec.model.geral.Parametros;
import melbeTec.model.geral.ParametrosTipos;
import melbeTec.model.geral.Usuario;
import melbeTec.model.pedido.Pedido;
import melbeTec.model.pedido.PedidoItem;
import melbeTec.model.produto.ProdutoLoockup;

import java.util.ArrayList;

public class ValidaDesconto {
    /**
     * Applies one order-wide percentage to every item. The check is skipped when the percentage is
     * zero or the user holds the DescontoAcima permission. For SIM_PRODUTO the seller maximum
     * stays 0, which validar reads as no seller limit. The first item over a limit throws and ends
     * the loop, and because montarLista is true no item's own discount is reset.
     */
    public static void validarDescontoNormal(Pedido pedido, float descontoPercentual) throws Exception {
        ParametrosTipos.DescontoTipo desconto = Parametros.getInstace().getDesconto();

        if (ControleAcesso.getInstance().getUser_current() == null ||
            desconto == ParametrosTipos.DescontoTipo.NAO) {
            return;
        }

        float descontoMaximoVendedor = 0f;

        if (descontoPercentual != 0f && !ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_DescontoAcima)) {
            if (desconto == ParametrosTipos.DescontoTipo.SIM_VENDEDOR ||
                desconto == ParametrosTipos.DescontoTipo.SIM_MENOR) {
                descontoMaximoVendedor = getDescontoMaximoVendedor();
            }

            ArrayList<PedidoItem> pedidoItens = pedido.getPedidoItens();

            for (int i = 0; i < pedidoItens.size(); i++) {
                validarDescontoItem(pedidoItens.get(i), descontoPercentual, descontoMaximoVendedor, true);
            }
        }
    }

    /**
     * Checks one item using its own discount. On the normal path montarLista is false, so
     * validarDescontoItem skips users holding DescontoAcima, the seller maximum is read fresh from
     * the database, and an item over the limit has its discount set to 0 before the exception is
     * thrown.
     */
    public static void validarDescontoItem(PedidoItem item) throws Exception {
        if (Parametros.getInstace().getUtilizaSistemaFlex()) {
            validarValoreDescontoFlexItem(item);
        } else {
            validarDescontoItem(item, item.getDescontoPercentual(), 0, false);
        }
    }

    /**
     * Flex counterpart of validarDescontoNormal, driven by TipoLimiteDescontoFlex instead of
     * DescontoTipo. No access permission is consulted here, so the limits apply to every logged-in
     * user.
     */
    public static void validarDescontoFlex(Pedido pedido, float descontoPercentual) throws Exception {
        Tipos.TipoLimiteDescontoFlex limiteDescontoFlex = Parametros.getInstace().getLimiteDescontoFlex();

        if (ControleAcesso.getInstance().getUser_current() == null ||
                limiteDescontoFlex == Tipos.TipoLimiteDescontoFlex.LDESC_NENHUM) {
            return;
        }

        float descontoMaximoVendedor = 0f;

        if (descontoPercentual != 0f) {
            if (limiteDescontoFlex == Tipos.TipoLimiteDescontoFlex.LDESC_VENDEDOR ||
                    limiteDescontoFlex == Tipos.TipoLimiteDescontoFlex.LDESC_PELOMENOR) {
                descontoMaximoVendedor = getDescontoMaximoFlexVendedor();
            }

            ArrayList<PedidoItem> pedidoItens = pedido.getPedidoItens();

            for (int i = 0; i < pedidoItens.size(); i++) {
                validarDescontoFlexItem(pedidoItens.get(i), descontoPercentual, descontoMaximoVendedor, true);
            }
        }
    }

    public static void validarDesconto(Pedido pedido, float descontoPercentual) throws Exception {
        if (Parametros.getInstace().getUtilizaSistemaFlex()) {
            validarDescontoFlex(pedido, descontoPercentual);
        } else {
            validarDescontoNormal(pedido, descontoPercentual);
        }
    }



    /**
     * Loads the product for the item's product and price table and stores its sale value as the
     * item's reference price. A load failure is only printed, and execution continues with
     * whatever sale value the lookup holds. The check is skipped when flex limits are off, the
     * item has no flex percentage, or its discount type is PEDDESC_NORMAL.
     */
    public static void validarValoreDescontoFlexItem(PedidoItem item) throws Exception {
        ProdutoLoockup loockup = new ProdutoLoockup();
        try {
            loockup.CarregarProduto(item.getProdutoInteger(), null, null, item.getTabelaPrecoInteger(), null, BaseCadastro.BaseCadastroState.BROWSING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        item.setValorReferencia(loockup.getValorVenda());

        if (Parametros.getInstace().getLimiteDescontoFlex() == Tipos.TipoLimiteDescontoFlex.LDESC_NENHUM ||
            item.getPercentualDescontoFlex() == 0f ||
            item.getTipoDesconto() == TiposPedido.PedDescontoTipo.PEDDESC_NORMAL) {
            return;
        }

        // Percentual efetivo de desconto em relação ao valor de referência
        validarDescontoFlexItem(item, 100f - (((item.getUnitValor() - (item.getUnitValor() * (item.getDescontoPercentual()/100f))) * 100f) / item.getValorReferencia()), 0f, false);
    }

    /**
     * Guard order matters: a zero total or a missing product returns before any limit is read.
     * When montarLista is true the order-level caller has already checked DescontoAcima. When it
     * is false, holders of that permission skip the check here. SIM_MENOR runs the product check
     * and then the seller check, so the stricter nonzero limit is the one that throws.
     */
    public static void validarDescontoItem(PedidoItem item, float descontoPercentualTotal, float descontoMaximoVendedor, boolean montarLista) throws Exception {
        ParametrosTipos.DescontoTipo desconto;

        desconto = Parametros.getInstace().getDesconto();

        if (ControleAcesso.getInstance().getUser_current() == null ||
            desconto == ParametrosTipos.DescontoTipo.NAO ||
            descontoPercentualTotal == 0f  ||
            item.getProduto() == null) {
            return;
        }

        if (montarLista || !(ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_DescontoAcima))) {
            switch (desconto) {
                case SIM_PRODUTO:
                    validarProduto(item, descontoPercentualTotal, montarLista);
                    break;
                case SIM_VENDEDOR:
                    validarVendedor(item, descontoPercentualTotal, descontoMaximoVendedor, montarLista);
                    break;
                case SIM_MENOR:
                    validarProduto(item, descontoPercentualTotal, montarLista);
                    validarVendedor(item, descontoPercentualTotal, descontoMaximoVendedor, montarLista);
                    break;
            }
        }
    }

    /**
     * Same dispatch as validarDescontoItem but over the flex limit type. LDESC_PELOMENOR checks
     * the product limit first, then the seller limit.
     */
    public static void validarDescontoFlexItem(PedidoItem item, float flexPercentual, float descontoMaximoVendedor, boolean montarLista) throws Exception {
        Tipos.TipoLimiteDescontoFlex limiteDescontoFlex = Parametros.getInstace().getLimiteDescontoFlex();

        if (ControleAcesso.getInstance().getUser_current() == null ||
                limiteDescontoFlex == Tipos.TipoLimiteDescontoFlex.LDESC_NENHUM ||
                flexPercentual == 0f  ||
                item.getProduto() == null) {
            return;
        }

        switch (limiteDescontoFlex) {
            case LDESC_PRODUTO:
                validarProdutoFlex(item, flexPercentual, montarLista);
                break;
            case LDESC_VENDEDOR:
                validarVendedorFlex(item, flexPercentual, descontoMaximoVendedor, montarLista);
                break;
            case LDESC_PELOMENOR:
                validarProdutoFlex(item, flexPercentual, montarLista);
                validarVendedorFlex(item, flexPercentual, descontoMaximoVendedor, montarLista);
                break;
        }
    }

    private static void validarProdutoFlex(PedidoItem item, float flexPercentual, boolean montarLista) throws Exception {
        // Uses the product's flex maximum; a zero value disables this check in validar.
        validar(item, flexPercentual, item.getProduto().getDescontoFlexMaximo(), montarLista);
    }

    private static void validarVendedorFlex(PedidoItem item, float flexPercentual, float descontoMaximoVendedor, boolean montarLista) throws Exception {
        // When called per item (montarLista false) the seller flex maximum is read from the
        // database. Otherwise the value precomputed by the order-level caller is used.
        validar(item, flexPercentual, !montarLista ? getDescontoMaximoFlexVendedor() : descontoMaximoVendedor, montarLista);
    }

    private static void validarVendedor(PedidoItem item, float descontoPercentual, float descontoMaximoVendedor, boolean montarLista) throws Exception {
        // Same choice as validarVendedorFlex, using the normal seller limit.
        validar(item, descontoPercentual, !montarLista ? getDescontoMaximoVendedor() : descontoMaximoVendedor, montarLista);
    }

    private static void validarProduto(PedidoItem item, float descontoPercentualTotal, boolean montarLista) throws Exception {
        validar(item, descontoPercentualTotal, item.getProduto().getDescontoMaximo(), montarLista);
    }

    /**
     * The comparison is strict: with maximo 10, a discount of 10 passes and 10.5 throws. With
     * montarLista false, the item's descontoPercentual is zeroed before throwing, on the flex path
     * as well.
     */
    private static void validar(PedidoItem item, float desconto, float maximo, boolean montarLista) throws Exception {
        if (maximo == 0f) {
            return;
        }

        if (desconto > maximo) {
            if (!montarLista) {
                item.setDescontoPercentual(0f);
            }

            throw new ExceptionRes(R.string.desconto_acima_permitido);
        }
    }

    /**
     * Dereferences the current user, so callers must have checked it is not null. It reads
     * LIMITE_DESCONTO_PERCENTUAL from the CADASTRO row whose _ID is the user's employee key, and
     * COALESCE turns a null column into 0. A missing key, zero key or blank result yields 0, and a
     * non-numeric result makes Float.valueOf throw NumberFormatException.
     */
    private static float getDescontoMaximoVendedor() throws Exception {
        Usuario user_current = ControleAcesso.getInstance().getUser_current();
        if (user_current.getFk_funcionario() != null && user_current.getFk_funcionario() != 0) {
            String desmax = BaseDados.getInstance().getLoockup(user_current.getFk_funcionario().toString(), "CADASTRO", "_ID", "COALESCE(LIMITE_DESCONTO_PERCENTUAL, 0)", "");
            if (desmax != null && !desmax.trim().equals("")) {
                return Float.valueOf(desmax);
            }
        }
        return 0;
    }

    /**
     * Same lookup as getDescontoMaximoVendedor but reads DESCONTO_FLEX_MAXIMO.
     */
    private static float getDescontoMaximoFlexVendedor() throws Exception {
        Usuario user_current = ControleAcesso.getInstance().getUser_current();
        if (user_current.getFk_funcionario() != null && user_current.getFk_funcionario() != 0) {
            String desmax = BaseDados.getInstance().getLoockup(user_current.getFk_funcionario().toString(), "CADASTRO", "_ID", "COALESCE(DESCONTO_FLEX_MAXIMO, 0)", "");
            if (desmax != null && !desmax.trim().equals("")) {
                return Float.valueOf(desmax);
            }
        }
        return 0;
    }

}
