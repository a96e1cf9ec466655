/*
 * A functional interface whose one method takes any number of arguments of any type and returns
 * nothing.
 */
package com.jalbeza.util;

@FunctionalInterface
public interface VarConsumer {
    void accept(Object... objects);
}
