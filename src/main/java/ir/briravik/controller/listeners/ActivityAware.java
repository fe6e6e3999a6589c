/*
 * Lets a component receive the Activity it works with.
 */
package ir.briravik.controller.listeners;

import android.app.Activity;

public interface ActivityAware {

    public void setActivity(final Activity activity);

}
