// Stand-in for Answers' ContentViewEvent.
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public String contentName;

    public ContentViewEvent putContentName(String name) {
        contentName = name;
        return this;
    }
}
