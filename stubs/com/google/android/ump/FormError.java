// Stand-in for Google's User Messaging Platform form error: a failed consent form, with its reason.
package com.google.android.ump;

public class FormError {
    private final String message;

    FormError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
