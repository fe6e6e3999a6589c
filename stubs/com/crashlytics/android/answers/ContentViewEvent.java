// Stand-in for Answers' ContentViewEvent.
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    /**
     * Name dropped; Answers keeps it.
     */
    public ContentViewEvent putContentName(String name) {
        return this;
    }
}
