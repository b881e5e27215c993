/*
 * Expands bracketed macros in a URL by scanning it one character at a time. Text outside brackets
 * is copied straight to the output, and text after an opening bracket is buffered until a closing
 * bracket. The buffered key is then looked up in the MacroKeyValue source.
 */
package jp.lorlevik.fluctsdk.internal.vast;

import androidx.annotation.NonNull;

import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;

public class UrlMacroExpander {

    /**
     * Replaces each [KEY] macro in the url with its URL-encoded value; unknown or unclosed macros are kept as is.
     */
    @NonNull
    public static String replaceMacros(@NonNull String url, @NonNull MacroKeyValue source) {
        StringBuilder builder = new StringBuilder();
        boolean bracketStarted = false;
        StringBuilder macroBuilder = new StringBuilder();
        for (int i = 0; i < url.length(); ++i) {
            char c = url.charAt(i);
            switch (c) {
                case '[':
                    // A second opening bracket before a closing one turns the pending one into
                    // plain text; for "a[b[C]" the output gets "a[b" and only "C" is looked up.
                    if (bracketStarted) {
                        builder.append('[');
                        builder.append(macroBuilder);
                        macroBuilder = new StringBuilder();
                    } else {
                        bracketStarted = true;
                    }
                    break;
                case ']':
                    if (bracketStarted) {
                        String value = source.getUrlEncodedVal(macroBuilder.toString());
                        if (value == null) {
                            // when we cannot find value for the key, then we restore it as is.
                            builder.append('[');
                            builder.append(macroBuilder);
                            builder.append(']');
                            macroBuilder = new StringBuilder();
                        } else {
                            builder.append(value);
                            macroBuilder = new StringBuilder();
                        }
                        bracketStarted = false;
                    } else {
                        // A closing bracket with no macro open is copied through unchanged.
                        builder.append(c);
                    }
                    break;
                default:
                    if (bracketStarted) {
                        macroBuilder.append(c);
                    } else {
                        builder.append(c);
                    }
                    break;
            }
        }
        // Input that ends inside a macro, such as "x[ab", gets its bracket and buffered text
        // written back, giving "x[ab".
        if (bracketStarted) {
            builder.append('[');
            builder.append(macroBuilder);
        }
        return builder.toString();
    }
}
