/*
 * Shows a fixed two-item price list, a month card and a week card, priced in yuan for type 0 and
 * in points for any other type, and tracks which item is selected. setType rebuilds the products,
 * reselects by id, installs a fresh adapter and click handler, and reports the selection to the
 * listener. A click changes the selection, redraws the rows and reports again, and bindView draws
 * the row whose id matches the selection with a red border.
 */
package com.sydalio.daijia.alliance.modules.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ThemedFrameLayout;
import com.sydalio.daijia.alliance.modules.account.model.Product;
import com.sydalio.daijia.alliance.ui.control.AutoSizeListView;
import com.sydalio.daijia.alliance.ui.control.BaseListAdapter;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;

import java.util.ArrayList;
import java.util.List;

@InjectView(R.layout.view_privilege_price_list)
public class PrivilegePriceListView extends ThemedFrameLayout {
    @InjectView(R.id.lv_product)
    private AutoSizeListView priceListView;

    /**
     * Holds the two products of the current type. It is cleared and refilled on each setType.
     */
    private List<Product> products = new ArrayList<>(2);
    private Product selectedProduct = null;
    private ProductAdapter adapter;
    private OnProductSelectedListener listener;

    public PrivilegePriceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Products are recreated on every rebuild, so the old selection is matched again by id to pick
     * up the new instance. Example: the week card (id 1) at 10 yuan is selected, setType(1)
     * rebuilds, and id 1 is found again with price 1000. With no match, or no earlier selection,
     * the first product is chosen, which needs products to be non-empty; buildProducts adds two
     * items before calling this.
     */
    private void updateSelection() {
        if (selectedProduct != null) {
            Product found = null;
            for (Product product : products) {
                if (product.id == selectedProduct.id) {
                    found = product;
                    break;
                }
            }
            if (found != null) {
                selectedProduct = found;
            } else {
                selectedProduct = products.get(0);    // select first one
            }
        } else {
            selectedProduct = products.get(0);
        }
    }

    private void buildProducts(int type) {
        products.clear();
        int monthCardPrice, weekCardPrice;
        // Type 0 gives 30 and 10 yuan. Every other type gives 3000 and 1000 points.
        if (type == 0) {
            monthCardPrice = 30;
            weekCardPrice = 10;
        } else {
            monthCardPrice = 3000;
            weekCardPrice = 1000;
        }

        products.add(new Product(0, "月卡", "有效期30天, 即日生效", monthCardPrice, type));
        products.add(new Product(1, "周卡", "有效期7天, 即日生效", weekCardPrice, type));

        updateSelection();
        // The listener hears the selection after every rebuild, even when the selected id did not
        // change.
        if (listener != null) {
            listener.onProductSelected(selectedProduct);
        }
    }

    /**
     * Null until setType has run once.
     */
    public Product getSelectedProduct() {
        return selectedProduct;
    }

    public void setListener(OnProductSelectedListener listener) {
        this.listener = listener;
    }

    public void setType(int type) {
        buildProducts(type);
        adapter = new ProductAdapter(products);
        priceListView.setAdapter(adapter);

        priceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes products directly because the adapter was built from that list.
                // notifyDataSetChanged rebinds the rows so the red border moves to the new choice.
                selectedProduct = products.get(position);
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onProductSelected(selectedProduct);
                }
            }
        });
    }

    @InjectView(R.layout.item_vip_privilege_price)
    private static class ViewHolder {
        View rootView;
        @InjectView(R.id.tv_name) TextView nameText;
        @InjectView(R.id.tv_price) TextView priceText;
        @InjectView(R.id.tv_remark) TextView remarkText;

        /**
         * Inflates the layout named on this class and tags the root with the holder, which
         * bindView reads back with getTag.
         */
        ViewHolder(Context context) {
            rootView = ViewInjector.inflate(this, context);
            rootView.setTag(this);
        }
    }

    private class ProductAdapter extends BaseListAdapter<Product> {
        ProductAdapter(List<Product> items) {
            setItems(items);
        }

        @Override
        protected View createView(Product item) {
            return new ViewHolder(getContext()).rootView;
        }

        @Override
        protected void bindView(View convertView, Product product) {
            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.nameText.setText(product.name);
            holder.remarkText.setText(product.description);
            // A price of 30 reads ￥30 for type 0, and 3000 reads 3000积分 for any other type.
            if (product.type == 0) {
                holder.priceText.setText(String.format("￥%d", product.price));
            } else {
                holder.priceText.setText(String.format("%d积分", product.price));
            }

            if (selectedProduct != null && product.id == selectedProduct.id) {
                holder.rootView.setBackgroundResource(R.drawable.clickable_red_border_bg);
            } else {
                holder.rootView.setBackgroundResource(R.drawable.clickable_border_bg);
            }
        }
    }

    public interface OnProductSelectedListener {
        void onProductSelected(Product product);
    }
}
