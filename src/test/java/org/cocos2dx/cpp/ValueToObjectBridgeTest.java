/*
 * Checks under Robolectric, with the app's activity started, that ValueToObjectBridge boxes
 * booleans, ints, floats and doubles as their wrapper objects, decodes UTF-8 bytes into a String,
 * and throws on null bytes.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValueToObjectBridgeTest {
    @Test
    public void boxesEachValue() {
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals(Boolean.TRUE, ValueToObjectBridge.transBool(true));
        assertEquals(Integer.valueOf(-7), ValueToObjectBridge.transInt(-7));
        assertEquals(Float.valueOf(1.5f), ValueToObjectBridge.transFloat(1.5f));
        assertEquals(Double.valueOf(2.25), ValueToObjectBridge.transDouble(2.25));
        assertEquals("日本", ValueToObjectBridge.transSafeString("日本".getBytes(StandardCharsets.UTF_8)));
        // 0xC3 opens a two-byte UTF-8 sequence, but 0x28 cannot continue it, so only 0xC3 becomes
        // U+FFFD and 0x28 still decodes as '('.
        assertEquals("A\uFFFD(", ValueToObjectBridge.transSafeString(new byte[] {0x41, (byte) 0xC3, 0x28}));
    }

    @Test(expected = NullPointerException.class)
    public void nullBytesThrow() {
        ValueToObjectBridge.transSafeString(null);
    }
}
