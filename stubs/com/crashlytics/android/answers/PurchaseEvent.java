// Stand-in for Answers' PurchaseEvent.
package com.crashlytics.android.answers;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public String itemId;
    public boolean success;

    public PurchaseEvent putItemId(String id) {
        itemId = id;
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
