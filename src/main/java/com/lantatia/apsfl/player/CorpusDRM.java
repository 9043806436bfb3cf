package com.lantatia.apsfl.player;

import com.lantatia.apsfl.MainActivity;

/**
 * Loading this class loads the native library. If that fails, the first use of the class throws.
 */
public class CorpusDRM {
    public String streamUrl, ms3Key;
    private MainActivity mainActivity;

    // Used to load the 'native-lib' library when the class is loaded.
    static {
        System.loadLibrary("native-lib");
    }

    public CorpusDRM(String streamUrl, String ms3Key) {
        this.streamUrl = streamUrl;
        this.ms3Key = ms3Key;

        String str = "cid:marlin#S"+ms3Key+"@12abcd34";
        mainActivity = new MainActivity();


    }



}
