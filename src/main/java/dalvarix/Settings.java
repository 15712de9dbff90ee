/*
 * Windows here read this once in their constructors, so later changes reach only new windows.
 */
package dalvarix;

public class Settings {

    public static boolean istop = false;   // keep windows on top
}
