package app.list;

import java.util.Objects;

/**
 * An immutable pair; equal pairs hash alike, so a pair can key a map.
 */
public class Label<F, S> {
    public final F first;
    public final S second;

    public Label(F first, S second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        // Any Label with equal fields matches, whatever its type arguments or subclass. Either
        // field may be null.
        if (!(o instanceof Label)) {
            return false;
        }
        final Label other = (Label) o;
        return Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so equal pairs share a hash code.
        return Objects.hash(first, second);
    }
}
