/*
 * Fetches the channel package list once, when the screen is created, and writes each package's
 * product name on its own line into one text view. onCreate registers this activity as the
 * GetResponse listener before executing the request, so the parsed JSON comes back through
 * onResponseReceived. The request keeps the configured API path but swaps in the server base
 * stored in the default shared preferences.
 */
package com.lantatia.apsfl;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lantatia.apsfl.util.GetResponse;
import com.lantatia.stb.apsfl.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type Package info activity: lists the channel packages the billing server returns
 * ({@link Config#PACKAGE_LIST_GET_API} under the "BSS_BILLING_SERVER_URL" setting), one per line.
 */
public class PackageInfoActivity extends Activity implements GetResponse.ResponseStateListener {

    TextView packagesTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_info);
        packagesTextView = findViewById(R.id.textview_package_info);
        String serverUrl = PreferenceManager.getDefaultSharedPreferences(this).getString("BSS_BILLING_SERVER_URL", Config.BSS_BILLING_SERVER_URL);
        GetResponse getResponse = new GetResponse();
        getResponse.setListener(this);
        // The API constant is taken to begin with the default server base, and substring cuts that
        // prefix off so the stored base goes in its place: with default base B, API B + "/list"
        // and stored base S, the request goes to S + "/list".
        getResponse.execute(serverUrl + Config.PACKAGE_LIST_GET_API.substring(Config.BSS_BILLING_SERVER_URL.length()));
    }

    @Override
    public void onResponseReceived(int requestCode, JSONObject response) {
        StringBuilder packageNames = new StringBuilder();
        try {
            JSONArray packages = response.getJSONArray("packageList");
            for (int i = 0; i < packages.length(); i++) {
                packageNames.append(packages.getJSONObject(i).getString("prodName")).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parse failure part way keeps the names appended before it, and a null response or
        // missing "packageList" leaves the text empty; trim drops the final newline.
        packagesTextView.setText(packageNames.toString().trim());
    }
}
