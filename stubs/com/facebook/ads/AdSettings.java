// Stand-in for Meta Audience Network's ad settings: keeps and logs the data processing options it is given.
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public class AdSettings {
    private static String[] dataProcessingOptions;

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
        Log.i("AdSettings", "setDataProcessingOptions(" + Arrays.toString(options) + ", " + country + ", " + state + ")");
    }

    public static String[] getDataProcessingOptions() {
        return dataProcessingOptions;
    }
}
