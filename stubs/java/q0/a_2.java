// Stand-in for androidx.collection ArraySet's iterator.
package q0;

import java.util.Collection;
import java.util.Iterator;

public class a_2 implements Iterator<Object> {
    public final Iterator<?> it;

    public a_2(Collection<?> set) { it = set.iterator(); }

    @Override public boolean hasNext() { return it.hasNext(); }

    @Override public Object next() { return it.next(); }
}
