/*
 * Shared static username, empty until some code assigns it.
 */
package dalvarix;

public class LoadProgress {

    public static String username = "";
}
