/*
 * Maps a pedido_separacao_item row that ties a separation to an order item, with a quantity and a
 * separated flag. It also keeps a stock location that is not persisted and is looked up in the
 * database on demand. The linked item is held as a full PedidoItem loaded by id, and an id of 0
 * means no item is linked, so the item-derived getters then return null. The getters for the item,
 * its id and its sequence also fill the location as a side effect.
 */
package melbeTec.model.pedido;

import android.database.Cursor;
import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.futura.genericmodel.R;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.orm.ORMField;
import futura.android.basedados.br.orm.ORMTable;
import futura.android.basedados.br.sistema.BaseCadastro;

@ORMTable(TableName = "pedido_separacao_item")
public class PedidoSeparacaoItem extends BaseCadastro {

    @ORMField(PrimaryKey = true, FieldName = "_id", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Id = new TrackableField<Integer>(0);

    @ORMField(ForeignKey = true, FieldName = "fk_pedido_separacao", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<Integer> Fk_pedido_separacao = new TrackableField<Integer>(null);

    @ORMField(ForeignKey = true, FieldName = "fk_pedido_item", Tipo = ORMField.BaseDadosFieldTipo.INTEGER)
    protected TrackableField<PedidoItem> PedidoItem = new TrackableField<PedidoItem>(new PedidoItem());

    @ORMField(FieldName = "quantidade", Tipo = ORMField.BaseDadosFieldTipo.FLOAT)
    protected TrackableField<Float> Quantidade = new TrackableField<Float>(0f);

    @ORMField(FieldName = "separado", Tipo = ORMField.BaseDadosFieldTipo.SIMNAO_BOLLEAN)
    protected TrackableField<Boolean> Separado = new TrackableField<Boolean>(false);

    /**
     * Has no ORMField, so it is not saved; setLocalizacao fills it from produto_estoque.
     */
    protected TrackableField<String> Localizacao = new TrackableField<String>("");

    public Integer getId() {
        return Id.get();
    }

    /**
     * Unlike the other setters, this one reports the change through fieldOnChange.
     */
    public void setId(Integer value) {
        this.Id.set(value);
        fieldOnChange("_id", this.Id.get());
    }

    public Integer getFk_pedido_separacaoInteger() {
        return Fk_pedido_separacao.get();
    }

    public void setFk_pedido_separacaoInteger(Integer fk_pedido_separacaoInteger) {
        this.Fk_pedido_separacao.set(fk_pedido_separacaoInteger);
    }

    public PedidoItem getPedidoItem() {
        if (PedidoItem.get().getId() == 0) {
            return null;
        }

        setLocalizacao();

        return PedidoItem.get();
    }

    public Integer getPedidoItemInteger() {
        if (PedidoItem.get().getId() == 0) {
            return null;
        }

        setLocalizacao();

        return PedidoItem.get().getId();
    }

    /**
     * Loads the item by id and raises ExceptionRes when it is not found. While the record is
     * LOADING, errors are only logged. Otherwise the change is reported with the current item id
     * and the error is rethrown. Either way fieldOnChange receives the id of whatever item is now
     * held.
     */
    public void setPedidoItemInteger(Integer fk_pedido_item) throws Exception {
        try {
            if (!this.PedidoItem.get().LoadDB(fk_pedido_item)) {
                throw new ExceptionRes(R.string.pedido_nao_encontrado);
            }
        } catch (Exception e) {
            Log.e("PedidoSeparacaoItem", "LoadPedido", e);
            if (getState() != BaseCadastro.BaseCadastroState.LOADING) {
                fieldOnChange("fk_pedido_item", PedidoItem.get().getId());
                throw e;
            }
        }
        fieldOnChange("fk_pedido_item", PedidoItem.get().getId());
    }

    public Float getQuantidade() {
        return Quantidade.get();
    }

    public Integer getSequencia() {
        if (PedidoItem.get().getId() == 0) {
            return null;
        }

        setLocalizacao();

        return PedidoItem.get().getSequencia();
    }

    /**
     * These description getters, unlike getPedidoItem and getSequencia, do not trigger the
     * location lookup.
     */
    public String getProdutoDescricao() {
        if (PedidoItem.get().getId() == 0) {
            return null;
        }

        return PedidoItem.get().getProdutoDescricao();
    }

    public String getCodigoBarra() {
        if (PedidoItem.get().getId() == 0) {
            return null;
        }

        return PedidoItem.get().getProdutoCodigoBarra();
    }

    public String getProdutoReferencia() {
        if (PedidoItem.get().getId() == 0) {
            return null;
        }

        return PedidoItem.get().getProdutoCodigoReferencia();
    }

    public Boolean getSeparado() {
        return Separado.get();
    }
    public void setSeparado(Boolean value) {
        this.Separado.set(value);
    }

    public void setQuantidade(Float value) {
        this.Quantidade.set(value);
    }

    public String getLocalizacao() {
        return Localizacao.get();
    }

    /**
     * Runs only while the location still holds its initial empty value and an item is linked. If
     * no stock row is found the location stays empty, so the lookup repeats on the next getter
     * call. Any database error is printed and ignored.
     */
    public void setLocalizacao() {
        if (Localizacao.get() == "" && PedidoItem.get().getId() != 0) {
            // At first this holds the order id, which is used to find the order's fk_empresa;
            // after that it holds the company id.
            int companyId = PedidoItem.get().getFk_pedidoInteger();

            try {
                BaseDados database = BaseDados.getInstance();

                Cursor pedido = database.select("select fk_empresa from pedido where _id = ?", new String[]{String.valueOf(companyId)});

                try {
                    if (pedido != null && pedido.moveToFirst()) {
                        companyId = pedido.getInt(0);
                        // The location is per product and company, so the same product can show a
                        // different location for orders of another company.
                        Cursor produto = database.select(
                                "select local_estoque from produto_estoque where fk_produto = ?  and fk_empresa = ?",
                                new String[]{
                                        String.valueOf(PedidoItem.get().getProduto().getId()),
                                        String.valueOf(companyId)
                                });

                        if (produto != null && produto.moveToFirst()) {
                            Localizacao.set(produto.getString(0));
                        }
                        if (produto != null) produto.close();
                    }
                } finally {
                    // The pedido cursor is closed in finally, while the produto cursor is closed
                    // inline just above.
                    if (pedido != null) pedido.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
