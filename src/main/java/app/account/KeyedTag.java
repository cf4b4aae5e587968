/*
 * Pairs an int key, fixed at construction, with a mutable tag that starts null.
 */
package app.account;

public class KeyedTag {
    private int key;

    private Object tag;

    public KeyedTag(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
