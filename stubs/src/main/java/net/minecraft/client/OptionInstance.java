// Stand-in for the game client's option value holder: get and set.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public T get() { return value; }

    /**
     * Unlike the game's, set here runs no validation or change callback.
     */
    public void set(T value) { this.value = value; }

    public String getKey() { return key; }
}
