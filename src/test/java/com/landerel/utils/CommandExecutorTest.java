/*
 * Checks that CommandExecutor picks an overload by argument count and boxed type, refuses unmarked
 * methods and mismatched arguments, and passes on what a command throws.
 */
package com.landerel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.landerel.utils.CommandExecutor.Command;
import com.landerel.utils.CommandExecutor.InvocationException;

import org.junit.Test;

import java.lang.reflect.InvocationTargetException;

public class CommandExecutorTest {

    public static class Target {
        @Command
        public String start(String address, long version, int features) {
            return address + "/" + version + "/" + features;
        }

        @Command
        public String start(String address) {
            return "one " + address;
        }

        @Command
        public void fail() {
            throw new IllegalStateException("failed");
        }

        public String hidden() {
            return "hidden";
        }
    }

    private final CommandExecutor executor = new CommandExecutor(new Target());

    @Test
    public void aCommandTakesBoxedArgumentsAndNullObjects() throws Exception {
        // 7L is a Long and matches the long parameter, and 3 is an Integer and matches int, giving
        // "a/7/3". The one-argument call goes to the other overload.
        assertEquals("a/7/3", executor.invoke("start", "a", 7L, 3));
        assertEquals("one a", executor.invoke("start", "a"));
        // A null String argument is accepted and turns into "null" when concatenated.
        assertEquals("null/7/3", executor.invoke("start", null, 7L, 3));
    }

    @Test
    public void unknownCommandsAndWrongArgumentsAreRefused() throws Exception {
        // The arguments are refused for these reasons: an Integer 7 cannot stand for a long, a
        // null cannot stand for an int, and no overload takes two arguments.
        for (Object[] args : new Object[][] {{"a", 7, 3}, {"a", 7L, null}, {"a", "b"}}) {
            try {
                executor.invoke("start", args);
                fail("taken: " + java.util.Arrays.toString(args));
            } catch (InvocationException expected) {
                // refused
            }
        }
        try {
            // hidden is public but has no @Command, so it is refused.
            executor.invoke("hidden");
            fail("not a command");
        } catch (InvocationException expected) {
            // refused
        }
    }

    @Test
    public void whatACommandThrowsIsHandedOn() throws Exception {
        try {
            // Reflection wraps the IllegalStateException, and its message is found on the cause.
            // assertNull is never reached.
            assertNull(executor.invoke("fail"));
            fail("no exception");
        } catch (InvocationTargetException e) {
            assertEquals("failed", e.getCause().getMessage());
        }
    }
}
