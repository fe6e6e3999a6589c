// Stand-in for Answers' PurchaseEvent.
package com.crashlytics.android.answers;

/**
 * Setters drop values; Answers keeps them.
 */
public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemId(String id) {
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        return this;
    }
}
