/*
 * Mutable pair of an integer index and a name, both fields public.
 */
package tv.accedo.nbcu.types;

public final class IndexedName {
    public int index;
    public String name;

    public IndexedName(int index, String name) {
        this.index = index;
        this.name = name;
    }
}
