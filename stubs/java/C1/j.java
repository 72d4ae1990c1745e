// Stand-in for AndroidX SwipeRefreshLayout.OnRefreshListener.
package C1;

public interface j {
    void onRefresh();
}
