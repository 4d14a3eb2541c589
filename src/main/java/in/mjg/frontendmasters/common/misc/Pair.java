/*
 * Holds two values as one fixed pair; it declares Serializable, so it serializes when both values
 * do.
 */
package in.mjg.frontendmasters.common.misc;

import java.io.Serializable;

public class Pair<F, S> implements Serializable {
    public final F first;
    public final S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
