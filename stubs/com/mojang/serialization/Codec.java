// Stand-in for DataFixerUpper's Codec: a two-way conversion between a value and its string form.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
        @Override
        public String decode(String input) {
            return input;
        }

        @Override
        public String encode(String value) {
            return value;
        }
    };

    /**
     * These work on plain strings here. DataFixerUpper's Codec works through DynamicOps and
     * returns DataResult values.
     */
    A decode(String input);

    String encode(A value);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            @Override
            public S decode(String input) {
                return to.apply(base.decode(input));
            }

            @Override
            public String encode(S value) {
                return base.encode(from.apply(value));
            }
        };
    }
}
