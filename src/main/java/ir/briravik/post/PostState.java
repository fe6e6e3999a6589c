/*
 * Lists the post states, each tagged with a one-letter code, and turns a code back into a state.
 * fromCode uses its own switch rather than the code field, so a new constant needs a matching case
 * there. An unknown character, or a lowercase one, returns null; for example, 'P' gives PUBLISHED.
 */
package ir.briravik.post;

public enum PostState {
    PUBLISHED('P'),
    WAITING_FOR_CONFIRMATION('I'),
    WAITING_FOR_REVIEW('N'),
    REMOVED('R'),
    REJECTED('J'),
    IN_RELEASE_QUEUE('X'),
    ARCHIVED('A'),
    SUCCESSFULLY_DELETED('S'),
    WAITING_FOR_PHONE_VERIFICATION('F'),
    WAITING_FOR_PAYMENT('W'),
    NEEDS_CHANGES_BY_USER('E'),
    CANCELED('C');

    char code;

    PostState(char code) {
        this.code = code;
    }

    public static PostState fromCode(char c) {
        switch (c) {
            case 'A':
                return ARCHIVED;
            case 'J':
                return REJECTED;
            case 'I':
                return WAITING_FOR_CONFIRMATION;
            case 'N':
                return WAITING_FOR_REVIEW;
            case 'P':
                return PUBLISHED;
            case 'R':
                return REMOVED;
            case 'X':
                return IN_RELEASE_QUEUE;
            case 'S':
                return SUCCESSFULLY_DELETED;
            case 'F':
                return WAITING_FOR_PHONE_VERIFICATION;
            case 'W':
                return WAITING_FOR_PAYMENT;
            case 'E':
                return NEEDS_CHANGES_BY_USER;
            case 'C':
                return CANCELED;
        }
        return null;
    }

}
