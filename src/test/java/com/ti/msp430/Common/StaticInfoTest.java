/*
 * Checks StaticInfo.getTaggedValue on a set argument array: it gives the argument after the tag,
 * and an empty string for a tag that is last or absent.
 */
package com.ti.msp430.Common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StaticInfoTest {

    @Test
    void taggedValueIsTheArgumentAfterTheTagOrEmpty() {
        StaticInfo.setArgs(new String[] {"-debug", "2", "-test_mode", "97-1A", "-batch"});
        assertEquals("97-1A", StaticInfo.getTaggedValue("-test_mode"));
        assertEquals("", StaticInfo.getTaggedValue("-batch"));
        assertEquals("", StaticInfo.getTaggedValue("-workspace"));
    }
}
