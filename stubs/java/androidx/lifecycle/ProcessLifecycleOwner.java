// Stand-in for AndroidX ProcessLifecycleOwner with its own registry; BaseActivity counts started activities into it.
package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessLifecycleOwner extends Lifecycle implements LifecycleOwner {
    public static ProcessLifecycleOwner sInstance = new ProcessLifecycleOwner();
    public final CopyOnWriteArrayList<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
    public int started;

    public static ProcessLifecycleOwner get() { return sInstance; }

    @Override public void addObserver(LifecycleObserver o) {
        observers.add(o);
        if (started > 0 && o instanceof DefaultLifecycleObserver) ((DefaultLifecycleObserver) o).onStart(this);
    }

    @Override public void removeObserver(LifecycleObserver o) { observers.remove(o); }

    @Override public State getCurrentState() { return started > 0 ? State.STARTED : State.CREATED; }

    @Override public Lifecycle getLifecycle() { return this; }

    public void countStarted(int delta) {
        if (started + delta < 0) return;
        started += delta;
        // onStop is dispatched here as soon as the count reaches zero; AndroidX delays ON_STOP by
        // 700 ms after the last activity stops and also tracks resumed activities.
        if (started != (delta > 0 ? 1 : 0)) return;
        for (LifecycleObserver o : observers) {
            if (!(o instanceof DefaultLifecycleObserver)) continue;
            if (delta > 0) ((DefaultLifecycleObserver) o).onStart(this); else ((DefaultLifecycleObserver) o).onStop(this);
        }
    }
}
