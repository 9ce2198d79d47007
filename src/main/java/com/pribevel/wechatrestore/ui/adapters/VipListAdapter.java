/*
 * Lists products with name and price and keeps one selected row by index, -1 meaning none. setList
 * clears the selection, and both selectItem methods redraw every row so the old row loses its
 * selected look; a tap selects its row and reports the tapped product to the optional listener.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The products on sale, one row each with name and price; one row at a time is selected. A tap
 * selects its row and tells the listener.
 */
public class VipListAdapter extends RecyclerView.Adapter<VipListAdapter.VipItemHolder> {
    private List<ProductData> list = new ArrayList<>();
    /**
     * -1, or any index past the list's end, means no selection; getSelectedItem returns null for
     * both.
     */
    private int selectedIndex = -1;
    private OnVipSelectChangedListener onVipSelectChangedListener;

    public interface OnVipSelectChangedListener {
        void onVipSelectedChanged(ProductData vipListItemData);
    }

    public void setOnVipSelectChangedListener(OnVipSelectChangedListener listener) {
        this.onVipSelectChangedListener = listener;
    }

    /**
     * Replaces the rows; the selection is cleared until selectItem is called.
     */
    public void setList(List<ProductData> list) {
        this.list = list;
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public void selectItem(int index) {
        selectedIndex = index;
        // Every row is redrawn because both the old and the new selected row change their look.
        notifyDataSetChanged();
    }

    /**
     * Selects the row of the same product (by sku), e.g. the one chosen before a reload.
     */
    public void selectItem(ProductData product) {
        // Stays -1 when no row has the product's sku, which clears the selection; with several
        // matches the last one wins, since the loop does not stop early.
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).getProductSku(), product.getProductSku())) {
                index = i;
            }
        }
        selectItem(index);
    }

    public ProductData getSelectedItem() {
        return selectedIndex >= 0 && selectedIndex < list.size() ? list.get(selectedIndex) : null;
    }

    @NonNull
    @Override
    public VipItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_vip_item, parent, false);
        return new VipItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VipItemHolder holder, int position) {
        ProductData product = list.get(position);
        holder.tvVipName.setText(product.getName());
        // The price is shown after a yuan sign exactly as getCurrentprice returns it, without
        // formatting.
        holder.tvVipPrice.setText("￥" + product.getCurrentprice());
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because rows can move after binding; the product
            // passed on is the one captured when the row was bound.
            selectItem(holder.getAdapterPosition());
            if (onVipSelectChangedListener != null) {
                onVipSelectChangedListener.onVipSelectedChanged(product);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class VipItemHolder extends RecyclerView.ViewHolder {
        final TextView tvVipName;
        final TextView tvVipPrice;

        VipItemHolder(View itemView) {
            super(itemView);
            tvVipName = itemView.findViewById(R.id.tvVipName);
            tvVipPrice = itemView.findViewById(R.id.tvVipPrice);
        }
    }
}
