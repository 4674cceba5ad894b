/*
 * Immutable pair holding an e.b_2 and an a_2, both set once in the constructor.
 */
package d;

public final class d_2 {

    public final a_2 a;
    public final e.b_2 b;

    public d_2(e.b_2 contract, a_2 callback) {
        this.a = callback;
        this.b = contract;
    }
}
