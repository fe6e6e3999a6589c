/*
 * Keeps one checked flag per plan in a boolean array indexed like plans. getView draws each row
 * from that array, and the row's checkbox listener writes back into it. After every change the
 * adapter redraws all rows and runs selectionListener, so the caller can read getSelectedPlans or
 * getTotalPrice afresh. The plans list must keep the size it had at construction, because the
 * array is sized only once.
 */
package ir.briravik.controller.adapter;

import af.briravik.R;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import ir.briravik.dialog.RedeemDialog;
import ir.briravik.post.PricingPlan;
import ir.briravik.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The upgrade plans of a post (PurchaseActivity). Mandatory plans start checked and cannot be
 * unchecked; paid or unavailable plans cannot be checked (an unavailable one shows its reason).
 * Checking a plan unchecks the plans its "conflicts" list names (comma-separated ids). Each row's
 * redeem button opens a RedeemDialog for a gift code.
 */
public final class PricingPlanAdapter extends BaseAdapter {
    private final Activity activity;
    private final LayoutInflater inflater;
    private final List<PricingPlan> plans;
    private final String postToken;
    private final boolean[] checked;
    private final Runnable selectionListener;

    public PricingPlanAdapter(Activity activity, String postToken, List<PricingPlan> plans, Runnable selectionListener) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.postToken = postToken;
        this.plans = plans;
        this.selectionListener = selectionListener;
        this.checked = new boolean[plans.size()];
        for (int i = 0; i < checked.length; i++) {
            // A plan starts checked only when it is mandatory, not paid and available; a mandatory
            // plan that is paid or unavailable starts unchecked and, its checkbox being disabled,
            // stays so.
            checked[i] = plans.get(i).mandatory && !plans.get(i).paid && plans.get(i).available;
        }
    }

    @Override
    public final int getCount() {
        return plans.size();
    }

    @Override
    public final Object getItem(int position) {
        return plans.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return plans.get(position).planId;
    }

    /**
     * Selected plans keep their order in plans; with nothing checked the list is empty.
     */
    public final ArrayList<PricingPlan> getSelectedPlans() {
        ArrayList<PricingPlan> selected = new ArrayList<>();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                selected.add(plans.get(i));
            }
        }
        return selected;
    }

    /**
     * Recomputed on every call from the checked plans: checked prices 1000 and 2500 give 3500.
     */
    public final long getTotalPrice() {
        long total = 0;
        for (PricingPlan plan : getSelectedPlans()) {
            total += plan.price;
        }
        return total;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pricing_plan, parent, false);
            convertView.setTag(new ItemViewHolder(convertView));
        }
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        final PricingPlan plan = plans.get(position);
        holder.nameView.setText(plan.title);
        holder.descriptionView.setText(plan.description);
        // The digits are converted first, then a space and the currency follow.
        holder.priceView.setText(NumberFormatUtils.toPersianDigits(String.valueOf(plan.price)) + " " + plan.currency);
        holder.paidView.setVisibility(plan.paid ? View.VISIBLE : View.GONE);
        holder.reasonView.setText(plan.reason);
        holder.reasonView.setVisibility(!plan.available && plan.reason.length() > 0 ? View.VISIBLE : View.GONE);
        // A recycled row still carries the listener of its previous position, so it is removed
        // before setChecked, which would otherwise fire it and write into the wrong flag.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked[position]);
        holder.checkBox.setEnabled(!plan.mandatory && !plan.paid && plan.available);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked[position] = isChecked;
                if (isChecked) {
                    // Ids are matched as exact strings, so conflicts "3,5" unchecks plans 3 and 5,
                    // and an empty list splits to one empty string that matches no id. Mandatory
                    // plans and the plan just checked are never unchecked here.
                    List<String> conflicts = Arrays.asList(plan.conflicts.split(","));
                    for (int i = 0; i < plans.size(); i++) {
                        if (i != position && !plans.get(i).mandatory && conflicts.contains(String.valueOf(plans.get(i).planId))) {
                            checked[i] = false;
                        }
                    }
                }
                // Other rows may have just been unchecked, so every visible row is redrawn.
                notifyDataSetChanged();
                selectionListener.run();
            }
        });
        holder.redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RedeemDialog(activity, postToken, String.valueOf(plan.planId)).show();
            }
        });
        return convertView;
    }
}
