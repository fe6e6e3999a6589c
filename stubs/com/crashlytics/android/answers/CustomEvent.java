// Stand-in for Answers' CustomEvent.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
