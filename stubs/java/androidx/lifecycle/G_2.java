// Stand-in for AndroidX ProcessLifecycleOwner (x) with its own registry (f, a = addObserver); BaseActivity counts started activities into it.
package androidx.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

public class G_2 extends Lifecycle implements LifecycleOwner {
    public static G_2 x = new G_2();
    public final G_2 f = this;
    public final CopyOnWriteArrayList<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
    public int started;

    public void a(Object observer) { addObserver((LifecycleObserver) observer); }

    @Override public void addObserver(LifecycleObserver o) {
        observers.add(o);
        if (started > 0 && o instanceof DefaultLifecycleObserver) ((DefaultLifecycleObserver) o).onStart(this);
    }

    @Override public void removeObserver(LifecycleObserver o) { observers.remove(o); }

    @Override public State getCurrentState() { return started > 0 ? State.STARTED : State.CREATED; }

    @Override public Lifecycle getLifecycle() { return this; }

    public void b(int delta) {
        if (started + delta < 0) return;
        started += delta;
        if (started != (delta > 0 ? 1 : 0)) return;
        for (LifecycleObserver o : observers) {
            if (!(o instanceof DefaultLifecycleObserver)) continue;
            if (delta > 0) ((DefaultLifecycleObserver) o).onStart(this); else ((DefaultLifecycleObserver) o).onStop(this);
        }
    }
}
