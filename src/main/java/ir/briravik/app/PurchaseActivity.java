/*
 * Shows the post's pricing plans in an adapter that tells the screen when the selection changes,
 * so the total price is kept current. Pay returns only the selected plans, and only if there is at
 * least one.
 */
package ir.briravik.app;

import af.briravik.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.briravik.controller.adapter.PricingPlanAdapter;
import ir.briravik.post.PricingPlan;
import ir.briravik.util.NumberFormatUtils;
import ir.briravik.widget.BriravikToast;
import ir.briravik.widget.toolbar.ToolbarStyle;

import java.util.ArrayList;

/**
 * Lets the owner pick upgrade plans for a post (extras "token" and
 * "briravik.intent.EXTRA_POST_COSTS"). Pay returns RESULT_OK with the chosen plans in
 * "briravik.intent.EXTRA_POST_NEW_COSTS"; PostDetailsActivity then runs the store purchase.
 */
public class PurchaseActivity extends ToolbarActivity {

    private PricingPlanAdapter adapter;
    private TextView totalPriceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        toolbarHelper.setStyle(ToolbarStyle.DEFAULT);
        toolbarHelper.setTitleRes(R.string.title_activity_purchase);

        String token = getIntent().getStringExtra("token");
        ArrayList<PricingPlan> plans = (ArrayList<PricingPlan>) getIntent().getSerializableExtra("briravik.intent.EXTRA_POST_COSTS");
        // A missing plans extra becomes an empty list, so the adapter and total still work.
        if (plans == null) {
            plans = new ArrayList<>();
        }
        totalPriceView = (TextView) findViewById(R.id.total_price);
        // The adapter is given this runnable so it can refresh the total whenever the chosen plans
        // change.
        adapter = new PricingPlanAdapter(this, token, plans, new Runnable() {
            @Override
            public void run() {
                showTotal();
            }
        });
        ((ListView) findViewById(R.id.plans_list)).setAdapter(adapter);
        // Shows the total once before any change, for the plans as the adapter starts.
        showTotal();

        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<PricingPlan> selected = adapter.getSelectedPlans();
                // With nothing chosen, Pay shows a toast and the screen stays open with no result
                // set.
                if (selected.isEmpty()) {
                    BriravikToast.show(PurchaseActivity.this, R.string.purchase_choose_a_plan);
                    return;
                }
                Intent result = new Intent();
                result.putExtra("briravik.intent.EXTRA_POST_NEW_COSTS", selected);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private void showTotal() {
        // Formats the adapter's total in Persian digits inside the total string.
        totalPriceView.setText(getString(R.string.purchase_total_,
                NumberFormatUtils.toPersianDigits(String.valueOf(adapter.getTotalPrice()))));
    }
}
