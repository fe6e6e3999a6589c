/*
 * Callback that receives a list of loaded pricing plans.
 */
package ir.briravik.controller.listeners;

import ir.briravik.post.PricingPlan;

import java.util.ArrayList;

public interface ItemsListener {

    public void onItemsLoaded(final ArrayList<PricingPlan> plans);

}
