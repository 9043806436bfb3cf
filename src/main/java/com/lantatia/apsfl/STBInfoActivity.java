package com.lantatia.apsfl;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.apsfl.util.Utils;
import com.lantatia.stb.apsfl.R;

/**
 * The type STB info activity: shows the box's MAC and IP addresses, firmware, OS and app versions.
 */
public class STBInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stb_info);
        ((TextView) findViewById(R.id.textview_stb_info)).setText(getString(R.string.stb_info_format,
                Utils.getMACAddress("eth0"), Utils.getIPAddress(true), Build.DISPLAY,
                AppUtils.getOSVersion(), AppUtils.getVersionCode(this)));
    }
}
