// Stand-in for the billing SDK's task failure listener (named c_2 as the app imports it).
package c.b.e.a;

public interface c_2 {
    void onFailure(Exception e);
}
