// Stand-in for Answers' event base class: takes custom attributes (nothing reads them).
package com.crashlytics.android.answers;

public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        return (T) this;
    }
}
