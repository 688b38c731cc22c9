package org.elletec;

public class appInfo {

    private static final String VERSION = "v0.5.5 beta";
    /**
     * Shown in the start window's build label as decimal text through getBuildString, e.g. 36
     * becomes "Build 36".
     */
    private static final int BUILD = 36;
    
    private static final int BS_MAGIC_NUMBER_1 = 0x50;
    private static final int BS_MAGIC_NUMBER_2 = 0x09;
    
    public static String getVersionString() {
        return VERSION;
    }
    public static int getBuild() {
        return BUILD;
    }
    public static String getBuildString() {
        return String.valueOf(BUILD);
    }
    
    public static int getBSMN1() {
        return BS_MAGIC_NUMBER_1;
    }
    
    public static int getBSMN2() {
        return BS_MAGIC_NUMBER_2;
    }
    
}
