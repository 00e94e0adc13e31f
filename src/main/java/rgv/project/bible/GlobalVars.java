/*
 * Static fields dpi, dpik, scrW and scrH, shared across the process and 0 until assigned.
 */
package rgv.project.bible;

public class GlobalVars {
    public static int dpi;
    public static float dpik;

    public static int scrW;
    public static int scrH;
}
