package org.elletec;

/**
 * PB-Editor application info
 */
public class appInfo {

    /** Version of the application */
    private static final String VERSION = "v0.6 beta";
    /**
     * Shown in the start window's build label as decimal text through getBuildString, e.g. 36
     * becomes "Build 36".
     */
    private static final int BUILD = 36;
    /** Valid bankstick magic number #1 */
    private static final int BS_MAGIC_NUMBER_1 = 0x50;
    /** Valid bankstick magic number #2 */
    private static final int BS_MAGIC_NUMBER_2 = 0x09;

    /**
     * Get Version String
     * @return version string
     */
    public static String getVersionString() {
        return VERSION;
    }

    /**
     * Get Build
     * @return app build
     */
    public static int getBuild() {
        return BUILD;
    }

    /**
     * Get Build String
     * @return Build as a string
     */
    public static String getBuildString() {
        // Gives "36".
        return String.valueOf(BUILD);
    }

    /**
     * Get valid bankstick magic number #1
     * @return correct bs Magic Number
     */
    public static int getBSMN1() {
        // The two magic numbers are private. They can be read only through getBSMN1 and getBSMN2,
        // which return 0x50 and 0x09.
        return BS_MAGIC_NUMBER_1;
    }

    /**
     * Get valid bankstick magic number #2
     * @return correct bs Magic Number
     */
    public static int getBSMN2() {
        return BS_MAGIC_NUMBER_2;
    }
    // End appInfo Class...
}
