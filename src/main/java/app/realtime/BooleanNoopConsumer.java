package app.realtime;

import java.util.function.Consumer;

import online.quadaro.quadaro_app.web.WebActivity;

/**
 * Accepts a Boolean; any other non-null value makes the cast throw ClassCastException.
 */
public final class BooleanNoopConsumer implements Consumer {
    public BooleanNoopConsumer() {
    }

    // The permission result is ignored; only the static state of WebActivity is read.
    @Override
    public final void accept(Object obj) {
        Boolean granted = (Boolean) obj;
        int state = WebActivity.staticState;
    }
}
