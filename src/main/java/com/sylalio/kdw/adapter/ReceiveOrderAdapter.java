/*
 * Shows orders the user has taken as list rows: poster head image, name, company and city, amount
 * and period, description, relative creation time, status and type icons, a verified badge, and
 * view and accept counts. createView caches every child view in a holder on the row's tag, and
 * bindView fills them from one item. It switches to anonymous labels and a fixed head drawable
 * when the anonymous flag is 1. One RoundedTransformation built from the head_round_radius
 * dimension is shared by every head image load.
 */
package com.sylalio.kdw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylalio.kdw.R;
import com.sylalio.kdw.bean.ReceiveOrderItem;
import com.sylalio.kdw.component.glide.transform.RoundedTransformation;
import com.sylalio.kdw.util.CommonUtils;

import java.util.List;

/**
 * 我接的单适配器
 *
 */
public class ReceiveOrderAdapter extends BaseListAdapter<ReceiveOrderItem> {

    private RoundedTransformation roundTransform;

    public ReceiveOrderAdapter(Context context, List<ReceiveOrderItem> list) {
        super(context, list);
        // Built once here and reused by every bindView, so the radius is looked up from resources
        // a single time.
        roundTransform = new RoundedTransformation(context, context.getResources().getDimensionPixelSize(R.dimen.head_round_radius), 0);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the order id.
        return getItem(position).getOrderId();
    }

    @Override
    protected View createView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_rob_order_item, parent,
                false);

        ReceiveOrderViewHolder viewHolder = new ReceiveOrderViewHolder();
        viewHolder.headView = findViewById(view, R.id.head);
        viewHolder.nameView = findViewById(view, R.id.real_name);
        viewHolder.cityView = findViewById(view, R.id.city_name);
        viewHolder.companyView = findViewById(view, R.id.company_name);

        viewHolder.amountView = findViewById(view, R.id.amount);
        viewHolder.periodView = findViewById(view, R.id.period);
        viewHolder.typeIcon = findViewById(view, R.id.iv_type);
        viewHolder.descView = findViewById(view, R.id.order_desc);

        viewHolder.statusIcon = findViewById(view, R.id.iv_status);
        viewHolder.timeView = findViewById(view, R.id.create_time);
        viewHolder.verifyView = findViewById(view, R.id.is_verify);

        viewHolder.riceIcon = findViewById(view, R.id.iv_is_rice);
        viewHolder.viewNumView = findViewById(view, R.id.view_num);
        viewHolder.acceptCountView = findViewById(view, R.id.accept_count);

        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position, ReceiveOrderItem item) {
        ReceiveOrderViewHolder viewHolder = (ReceiveOrderViewHolder) view.getTag();
        viewHolder.cityView.setText(item.getCityName());

        // Amount and period go through format strings from resources, so their units and wording
        // live in the string resources, not here.
        viewHolder.amountView.setText(getContext().getString(R.string.rob_item_amount_unit, item.getAmount()));
        viewHolder.periodView.setText(getContext().getString(R.string.rob_item_period_unit, item.getPeriod()));
        viewHolder.descView.setText(item.getOrderDesc());

        viewHolder.timeView.setText(CommonUtils.formatRelativeTime(item.getCreateTime()));

        // Both helpers update the icon on every bind; setStatusIcon also sets visibility, while
        // the type icon's visibility is never changed here.
        setStatusIcon(viewHolder.statusIcon, item.getStatus());
        setTypeIcon(viewHolder.typeIcon, item.getType());

        // An anonymous item hides the real name, company, portrait and verified badge; the else
        // branch must restore all four, since the same row view may show a non-anonymous item
        // next.
        if(item.getAnonymousFlag() == 1) {
            viewHolder.nameView.setText(getContext().getString(R.string.rob_item_anonymous));
            viewHolder.companyView.setText(getContext().getString(R.string.rob_item_anonymous));

            // The fixed drawable is loaded through Glide as a resource id so it gets the same
            // rounded transform as URL portraits.
            Glide.with(getContext())
                    .load(Integer.valueOf(R.drawable.niming))
                    .bitmapTransform(roundTransform)
                    .into(viewHolder.headView);

            viewHolder.verifyView.setVisibility(View.GONE);
        } else {
            viewHolder.nameView.setText(item.getRealName());
            viewHolder.companyView.setText(item.getCompanyName());

            // The verified badge shows only when the verify status is exactly 1; any other value
            // hides it.
            viewHolder.verifyView.setVisibility(item.getVerifyStatus() == 1? View.VISIBLE: View.GONE);

            Glide.with(getContext())
                    .load(item.getPortraitUrl())
                    .bitmapTransform(roundTransform)
                    .placeholder(R.drawable.head_default)
                    .into(viewHolder.headView);
        }

        // Same exact-1 rule for the rice icon, driven by getIsPrice.
        viewHolder.riceIcon.setVisibility(item.getIsPrice() == 1? View.VISIBLE: View.GONE);
        viewHolder.viewNumView.setText(getContext().getString(R.string.rob_item_view_num, item.getViewNum()));
        viewHolder.acceptCountView.setText(getContext().getString(R.string.rob_item_accept_count, item.getAcceptCount()));
    }

    /**
     * Maps the three status codes 102, 103 and 105 to their drawables and makes the icon visible;
     * any other status hides it, e.g. 104 leaves no status icon.
     */
    private void setStatusIcon(ImageView icon, int status) {
        switch (status) {
            case 102:
                icon.setImageResource(R.drawable.rob_ing);
                icon.setVisibility(View.VISIBLE);
                break;
            case 103:
                icon.setImageResource(R.drawable.rob_end);
                icon.setVisibility(View.VISIBLE);
                break;
            case 105:
                icon.setImageResource(R.drawable.rob_revoke);
                icon.setVisibility(View.VISIBLE);
                break;
            default:
                icon.setVisibility(View.GONE);
        }
    }

    /**
     * Maps type codes 301 to 304 to their drawables; every other type, including 0, falls back to
     * rob_other, so this switch never leaves the icon without an image.
     */
    private void setTypeIcon(ImageView icon, int type) {
        switch (type) {
            case 301:
                icon.setImageResource(R.drawable.rob_house);
                break;
            case 302:
                icon.setImageResource(R.drawable.rob_car);
                break;
            case 303:
                icon.setImageResource(R.drawable.rob_xin);
                break;
            case 304:
                icon.setImageResource(R.drawable.rob_dian);
                break;
            default:
                icon.setImageResource(R.drawable.rob_other);
        }
    }

    private static class ReceiveOrderViewHolder {
        ImageView headView;
        TextView nameView;
        TextView cityView;
        TextView companyView;

        TextView amountView;
        TextView periodView;
        ImageView typeIcon;
        TextView descView;

        ImageView statusIcon;
        TextView timeView;
        TextView verifyView;
        ImageView riceIcon;

        TextView acceptCountView;
        TextView viewNumView;
    }
}
