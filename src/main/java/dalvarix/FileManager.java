/*
 * Home-folder path with a trailing separator, fixed when the class loads.
 */
package dalvarix;

import java.io.File;

public class FileManager {

    public static String globalpath = System.getProperty("user.home") + File.separatorChar;   // where .s2s, .s2sc and .s2sm live
}
