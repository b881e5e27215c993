package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the bridges' native methods handed to the game side, in order, as "Bridge.method(args)". */
public final class NativeCalls {
    public static final List<String> calls = new ArrayList<>();

    private NativeCalls() {
    }

    static void record(String method, Object... args) {
        StringBuilder text = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++) {
            text.append(i == 0 ? "" : ", ").append(args[i] instanceof Object[]
                    ? Arrays.deepToString((Object[]) args[i]) : String.valueOf(args[i]));
        }
        calls.add(text.append(')').toString());
    }
}
