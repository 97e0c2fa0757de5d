/*
 * Looks up a command by name among the wrapped target's public methods marked @Command and calls
 * it through reflection. invoke takes each method that getMethods lists, inherited ones included,
 * and asks accepts whether its parameters take the arguments; box turns a primitive parameter into
 * its wrapper for that test. Finding no method, or failing to access one, ends in an
 * InvocationException. Anything the command itself throws reaches the caller wrapped in an
 * InvocationTargetException.
 */
package com.landerel.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a target's commands by name: its public methods marked @Command. The method chosen is the
 * one of that name whose parameters take the arguments, a boxed argument standing for its
 * primitive.
 */
public class CommandExecutor {
    private final Object mTarget;

    /**
     * The annotation is kept at runtime so that isAnnotationPresent can see it; a public method
     * without it is never called.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Command {
    }

    public static class InvocationException extends Exception {
        public InvocationException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public CommandExecutor(Object target) {
        mTarget = target;
    }

    public Object invoke(String command, Object... argv) throws InvocationException, InvocationTargetException {
        // A null array, as from invoke(name, (Object[]) null), counts as no arguments.
        Object[] args = argv == null ? new Object[0] : argv;
        for (Method method : mTarget.getClass().getMethods()) {
            if (method.getName().equals(command) && method.isAnnotationPresent(Command.class) && accepts(method, args)) {
                try {
                    return method.invoke(mTarget, args);
                } catch (IllegalAccessException e) {
                    throw new InvocationException(command, e);
                }
            }
        }
        throw new InvocationException("no command " + command + " for " + args.length + " arguments", null);
    }

    private static boolean accepts(Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i].isPrimitive() ? box(types[i]) : types[i];
            // A null argument fits any reference parameter but no primitive one. Any other
            // argument must be an instance of the boxed type, with no widening: 7L fits a long
            // parameter, but 7 (an Integer) does not.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == byte.class) return Byte.class;
        if (primitive == short.class) return Short.class;
        if (primitive == char.class) return Character.class;
        if (primitive == float.class) return Float.class;
        // Once the seven other primitives are checked, only double is left.
        return Double.class;
    }
}
