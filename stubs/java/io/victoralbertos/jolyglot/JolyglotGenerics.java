/*
 * Stand-in for Jolyglot (io.victoralbertos.jolyglot, RxCache's JSON layer, not served by any
 * registry): turns the cached data into JSON and back.
 */
package io.victoralbertos.jolyglot;

import java.lang.reflect.Type;

public interface JolyglotGenerics {

    String toJson(Object src);

    <T> T fromJson(String json, Type type);
}
