// Stand-in for the top/bottom banner library's action click listener (called as `c_2`).
package j.a.a;

public interface c_2 {
    /** onClick */
    void a();
}
