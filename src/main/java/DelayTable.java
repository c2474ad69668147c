/**
 * Per-level background numbers that GameWorld uses as image names.
 */
public interface DelayTable
{
    public static final int[] backgrounds = {10, 10, 30, 80, 80, 10, 10, 10, 10, 10, 10};
}
