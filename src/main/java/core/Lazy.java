package core;

public interface Lazy {
    /**
     * The result is untyped; callers must cast it to the expected type.
     */
    Object getValue();

    /**
     * Checks whether lazy value has been initialized or not
     * @return whether object has been initialized
     */
    boolean isInitialized();
}
