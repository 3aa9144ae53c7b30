// Stand-in for Fabric API's EventFactory: builds array-backed events.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<T>() {
            private final List<T> listeners = new ArrayList<>();
            private T invoker = invokerFactory.apply(toArray());

            @SuppressWarnings("unchecked")
            private T[] toArray() {
                return listeners.toArray((T[]) Array.newInstance(type, listeners.size()));
            }

            @Override
            public T invoker() {
                return invoker;
            }

            @Override
            public void register(T listener) {
                // A null listener is accepted here, whereas Fabric API throws when asked to
                // register null.
                listeners.add(listener);
                invoker = invokerFactory.apply(toArray());
            }
        };
    }
}
