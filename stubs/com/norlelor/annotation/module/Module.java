// Stand-in for the TV host app's module annotation: marks a class as a module of the host's
// module manager, under its API interface and name.
package com.norlelor.annotation.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Module {
    Class<?> api();

    String value();

    String process();

    boolean v2();
}
