/*
 * Renders one voucher row from a VouchersInfo: expiry date, coupon amount and a status badge, then
 * tints the row by whether the voucher is still usable. Bind and refresh share bindVoucher, and
 * applyTint sets every tinted view in both branches, so a reused row never keeps the previous
 * voucher's colors.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.model.VouchersInfo;

public class VouchersViewHolder extends BaseViewHolder<VouchersInfo, Void> {

    TextView dateView;

    TextView numberView;

    TextView numberDescView;

    ImageView statusView;

    ImageView arrowView;

    LinearLayout numberLayout;

    public VouchersViewHolder(View root, Context context) {
        super(root, context);
    }

    @Override
    protected void onInitViews(View root) {
        dateView = this.find(R.id.item_vouchers_date);
        numberView = this.find(R.id.item_vouchers_number);
        numberDescView = this.find(R.id.item_vouchers_number_desc);
        statusView = this.find(R.id.item_vouchers_status);
        arrowView = this.find(R.id.item_vouchers_right_iv);
        numberLayout = this.find(R.id.item_vouchers_number_layout);
    }

    @Override
    protected void onBindItem() {
        bindVoucher();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        bindVoucher();
    }

    @Override
    protected void onDestroy() {
        dateView = null;
    }

    private void bindVoucher() {
        VouchersInfo info = getItem().getData();
        // A null info leaves every view as the previous voucher left it.
        if (info != null) {

            // The end date uses the pattern yyyy.MM.dd, a four-digit year followed by a two-digit
            // month and day joined by dots, placed inside the fixed label.
            dateView.setText(String.format("有效期至:%s", DateUtil.formatDate(info.getEndDate(), "yyyy.MM.dd")));

            int coupon = info.getCoupon();

            // The amount is printed as a plain integer with no unit.
            numberView.setText(String.format("%d", coupon));

            boolean usable = true;

            // Status 0 shows the icon_vouchers_used badge and status 2 the icon_vouchers_overd
            // badge, and both mark the voucher unusable; any other value hides the badge and
            // counts as usable.
            if (info.getStatus() == 0) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.icon_vouchers_used);
                usable = false;
            } else if (info.getStatus() == 2) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setImageResource(R.drawable.icon_vouchers_overd);
                usable = false;
            } else {
                statusView.setVisibility(View.GONE);
            }

            applyTint(usable);
        }
    }

    /**
     * Usable rows take the col_529bff resource color and the _n background; all others take the
     * fixed light grey #d4d4d4 and the _u background.
     */
    private void applyTint(boolean usable) {
        if (usable) {
            int tintColor = getMyContext().getResources().getColor(R.color.col_529bff);
            numberView.setTextColor(tintColor);
            numberDescView.setTextColor(tintColor);
            dateView.setTextColor(tintColor);
            arrowView.setColorFilter(tintColor);
            numberLayout.setBackgroundResource(R.drawable.icon_my_vouchers_bg_n);
        } else {
            int tintColor = Color.parseColor("#d4d4d4");
            numberView.setTextColor(tintColor);
            numberDescView.setTextColor(tintColor);
            dateView.setTextColor(tintColor);
            arrowView.setColorFilter(tintColor);
            numberLayout.setBackgroundResource(R.drawable.icon_my_vouchers_bg_u);
        }
    }
}
