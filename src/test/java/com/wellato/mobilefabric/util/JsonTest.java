/*
 * Tests the JSON reader types' typed getters and the builder's output. A getter used on a value of
 * another type throws ClassCastException, as does parsing text whose top level is the wrong kind,
 * while broken JSON throws MobileFabricRuntimeException.
 */
package com.wellato.mobilefabric.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import org.junit.jupiter.api.Test;

class JsonTest {

    @Test
    void readerObjectAndArrayTypedGetters() {
        JSONReaderObject object = JSONReaderObject.parse(
                "{\"s\":\"v\",\"b\":true,\"i\":3.9,\"o\":{\"a\":[false,7,\"x\",{\"k\":1},[2]]}}");
        assertEquals("v", object.getString("s"));
        assertTrue(object.getBoolean("b"));
        // getInt truncates a decimal, so 3.9 reads as 3.
        assertEquals(3, object.getInt("i"));
        JSONReaderArray array = object.getObject("o").getArray("a");
        assertFalse(array.getBoolean(0));
        assertEquals(7, array.getInt(1));
        assertEquals("x", array.getString(2));
        assertEquals(1, array.getObject(3).getInt("k"));
        assertEquals(2, array.getArray(4).getInt(0));
        // Missing keys give null from getString and getObject, but getBoolean on a missing key
        // throws ClassCastException.
        assertNull(object.getString("missing"));
        assertNull(object.getObject("missing"));
        assertThrows(ClassCastException.class, () -> object.getBoolean("missing"));
        assertThrows(ClassCastException.class, () -> object.getInt("s"));
        assertThrows(ClassCastException.class, () -> object.getString("b"));
        assertThrows(ClassCastException.class, () -> array.getBoolean(2));
        // An object parser given an array, or an array parser given an object, fails with
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> JSONReaderObject.parse("[1]"));
        assertThrows(ClassCastException.class, () -> JSONReaderArray.parse("{}"));
        assertThrows(MobileFabricRuntimeException.class, () -> JSONReader.parse("{\"a\":"));
    }

    @Test
    void builderKeepsOrderAndLeavesOutNulls() {
        // Keys keep their insertion order instead of being sorted, a null value leaves its key
        // out, and addList writes the values that follow as an array.
        JSONBuilder builder = JSONBuilder.createWith("z", 1, "a", "x").add("skip", null).addList("l", "p", 2);
        assertEquals("{\"z\":1,\"a\":\"x\",\"l\":[\"p\",2]}", builder.toJSONString());
        // toString returns the same text as toJSONString.
        assertEquals(builder.toJSONString(), builder.toString());
    }
}
