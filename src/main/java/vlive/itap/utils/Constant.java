package vlive.itap.utils;

/**
 * 15 × 60 × 1000 gives 900000.
 */
public class Constant {
    /**
     * One play-time step: 15 minutes, in milliseconds.
     */
    public static final long TIMER_DURATION = 900000L;
}
