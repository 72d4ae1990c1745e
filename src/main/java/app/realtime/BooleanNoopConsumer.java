/*
 * Receives a Boolean result through the Consumer interface, casts it, and discards it.
 */
package app.realtime;

import java.util.function.Consumer;

public final class BooleanNoopConsumer implements Consumer {
    public BooleanNoopConsumer() {
    }

    // The permission result is ignored.
    @Override
    public final void accept(Object obj) {
        Boolean granted = (Boolean) obj;
    }
}
