/*
 * Checks that SelectionBuilder skips null and empty clauses, wraps each kept clause in
 * parentheses, joins them with AND, and keeps the arguments in clause order.
 */
package com.pelnodor.neo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SelectionBuilderTest {

    @Test
    public void clausesAreAndedWithTheirArgumentsInOrder() {
        SelectionBuilder builder = new SelectionBuilder().table("VIDEO")
                .where("SHOW_ID=?", "7").where(null, (String[]) null).where("", "x").where("TITLE=? OR TITLE=?", "a", "b");
        assertEquals("(SHOW_ID=?) AND (TITLE=? OR TITLE=?)", builder.getSelection());
        assertArrayEquals(new String[]{"7", "a", "b"}, builder.getSelectionArgs());
    }
}
