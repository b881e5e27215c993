// Stand-in for Meta Audience Network's ad settings: keeps the data processing options it is given.
package com.facebook.ads;

public class AdSettings {
    private static String[] dataProcessingOptions;

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
    }

    public static String[] getDataProcessingOptions() {
        return dataProcessingOptions;
    }
}
