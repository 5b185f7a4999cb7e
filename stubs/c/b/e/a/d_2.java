// Stand-in for the billing SDK's task success listener (named d_2 as the app imports it).
package c.b.e.a;

public interface d_2<TResult> {
    void onSuccess(TResult result);
}
