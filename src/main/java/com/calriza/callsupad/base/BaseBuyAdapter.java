package com.calriza.callsupad.base;

import com.anjlab.android.iab.v3.SkuDetails;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * List of purchasable plans. Rows show the Play price once setSkuDetails has it, and a buy tap
 * reaches the OnBuyListener only for a plan whose Play product is known.
 */
public abstract class BaseBuyAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public interface OnBuyListener {
        void onBuy(Object bean, SkuDetails skuDetails);
    }

    protected OnBuyListener buyListener;
    protected List<SkuDetails> skuDetails = new ArrayList<>();

    public BaseBuyAdapter(int layoutResId) {
        super(layoutResId);
    }

    public void setBuyListener(OnBuyListener buyListener) {
        this.buyListener = buyListener;
    }

    public void setSkuDetails(List<SkuDetails> skuDetails) {
        this.skuDetails = skuDetails == null ? new ArrayList<SkuDetails>() : skuDetails;
        notifyDataSetChanged();
    }

    /** The Play product with this id, or null before the prices arrive. */
    protected SkuDetails findSkuDetails(String productId) {
        for (SkuDetails details : skuDetails) {
            if (details != null && details.productId.equals(productId)) {
                return details;
            }
        }
        return null;
    }

    /** Called by rows on a buy tap; nothing happens while the plan has no Play product. */
    protected void buy(T bean, String productId) {
        SkuDetails details = findSkuDetails(productId);
        if (buyListener != null && details != null) {
            buyListener.onBuy(bean, details);
        }
    }
}
