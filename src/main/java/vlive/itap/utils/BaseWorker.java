package vlive.itap.utils;

/**
 * A tracking job that runs one pass when executed.
 */
public interface BaseWorker {
    /**
     * Runs one pass per call. When to call again is up to the caller.
     */
    void execute();
}
