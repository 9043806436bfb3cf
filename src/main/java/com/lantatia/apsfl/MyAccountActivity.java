/*
 * Shows a remote-navigable account menu whose categories come from a JSON file bundled in the
 * assets. onCreate starts GetMyAccountData on the thread pool, and its onPostExecute passes the
 * text back on the UI thread to processAccountData, which shows at most nine rows. Up and down
 * move a highlight across those rows; at either edge they rebuild the nine-row window one category
 * further along. Enter opens the screen tied to the highlighted category's id. currentPosition
 * indexes categoryData, while currentElementIndex and prevIndex index the visible children of
 * accountListLayout.
 */
package com.lantatia.apsfl;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccountActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    LinearLayout accountListLayout;
    /**
     * Empty until the asset data loads, so enter, up and down all do nothing before then.
     */
    JSONArray categoryData          = new JSONArray();
    /**
     * Highlighted child within accountListLayout, from 0 to currentRows-1.
     */
    int currentElementIndex         = 0;
    /**
     * Highlighted category within categoryData; it differs from currentElementIndex once the
     * window has scrolled.
     */
    int currentPosition             = 0;
    /**
     * Child highlighted last, so the next move can restore its unselected background.
     */
    int prevIndex                   = 0;
    /**
     * True only when the default display reports a width of exactly 1920 pixels.
     */
    boolean isFullHD                = false;
    String sessionID;
    /**
     * The window offset of 8 in handleDownKey equals this value minus one.
     */
    final int MAX_ROWS_TO_DISPLAY   = 9;
    /**
     * min(categories, 9) after loading, and 9 after any scroll.
     */
    int currentRows                 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        Display display =   getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        if(screenWidth == 1920){
            isFullHD = true;
        }
        accountListLayout = findViewById(R.id.my_account_layout);
        // getSupportActionBar returns null when the theme has no action bar, so the catch keeps
        // onCreate going.
        try{
            getSupportActionBar().setTitle(R.string.my_account);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Stays null without extras; it is only forwarded to the screens opened from
        // enterKeyPressed.
        if(getIntent().getExtras() != null) {
            sessionID = getIntent().getStringExtra("sessionId");
        }
        /*
         * Load account details from the bundled assets
         */
        showProgressDialog();
        GetMyAccountData getMyAccountData = new GetMyAccountData();
        getMyAccountData.setContextWeakReference(this);
        // The listener is called from onPostExecute on the UI thread, so processAccountData may
        // touch views.
        getMyAccountData.setMyAccountDataListener(new GetMyAccountData.MyAccountDataListener() {
            @Override
            public void requestProcessed(String output) {
                processAccountData(output);
            }
        });
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        getMyAccountData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        switch(keyCode)
        {
            default:
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                enterKeyPressed();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                handleUpKey();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                handleDownKey();
                break;
        }
        // super is always called after the app's own handling, so default key behaviour such as
        // back still applies.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only ids 1, 2 and 8 open a screen. A category without an int id throws, and the catch
     * swallows it, so nothing happens.
     */
    private void enterKeyPressed(){
        JSONObject category;
        Intent intent;
        try {
            if(categoryData.length() > 0) {
                category = categoryData.getJSONObject(currentPosition);
                AppUtils.writeErrorLog("selected obj",category.getString("id"));
                switch(category.getInt("id")){
                    default:
                        break;

                    case 1:
                        /* Messages Activity */
                        intent = new Intent(MyAccountActivity.this,MessagesActivity.class);
                        // With CLEAR_TOP, if the target is already in the task, the activities
                        // above it are closed rather than a copy being stacked on them.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("sessionId",sessionID);
                        startActivity(intent);
                        break;
                    case 2:
                        /* Channel Package Information */
                        intent = new Intent(MyAccountActivity.this,PackageInfoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("sessionId",sessionID);
                        startActivity(intent);
                        break;
                    case 8:
                        /* STB Info Activity */
                        intent = new Intent(MyAccountActivity.this,STBInfoActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("sessionId",sessionID);
                        startActivity(intent);
                        break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Inside the window the highlight moves up one row. On the top row, while categories lie
     * above, the window shifts back one and the highlight stays on row 0.
     */
    private void handleUpKey(){
        int pos;
        if(currentElementIndex > 0) {
            --currentElementIndex;
            --currentPosition;
            accountListLayout.getChildAt(prevIndex).setBackgroundResource(R.drawable.account_category_unselected);
            accountListLayout.getChildAt(currentElementIndex).setBackgroundResource(R.drawable.account_category_selected);
            prevIndex = currentElementIndex;
        }else if(currentPosition > 0){
            // Reached only after a downward scroll, which needs at least ten categories, so pos+8
            // stays in range. For example, from position 3 on row 0 the window becomes categories
            // 2 to 10.
            --currentPosition;
            pos = currentPosition;
            accountListLayout.removeAllViews();
            try{
                currentRows = MAX_ROWS_TO_DISPLAY;
                for(int i = 0; i < currentRows; i++){
                    // Java evaluates arguments left to right, so category pos is read before
                    // ++pos; that category is labelled pos+1.
                    accountListLayout.addView(insertAccountCategory(categoryData.getJSONObject(pos),++pos));
                }
                accountListLayout.getChildAt(currentElementIndex).setBackgroundResource(R.drawable.account_category_selected);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Inside the window the highlight moves down one row. On the bottom row, while more categories
     * follow, the window advances one and the highlight stays on that row.
     */
    private void handleDownKey(){
        int pos;
        if(currentElementIndex < (currentRows-1)) {
            ++currentElementIndex;
            ++currentPosition;
            accountListLayout.getChildAt(prevIndex).setBackgroundResource(R.drawable.account_category_unselected);
            accountListLayout.getChildAt(currentElementIndex).setBackgroundResource(R.drawable.account_category_selected);
            prevIndex = currentElementIndex;
        }else if(currentPosition < (categoryData.length() - 1)){
            ++currentPosition;
            // The window starts eight before currentPosition, so the selected category lands on
            // the last of nine rows. For example, moving from 8 to 9 shows categories 1 to 9,
            // labelled 2. to 10.
            pos = currentPosition - 8;
            accountListLayout.removeAllViews();
            try{
                currentRows = MAX_ROWS_TO_DISPLAY;

                for(int i = 0; i < currentRows; i++){
                    accountListLayout.addView(insertAccountCategory(categoryData.getJSONObject(pos),++pos));
                }
                // currentElementIndex is still 8 here, the bottom row, because this branch runs
                // only when it equals currentRows-1.
                accountListLayout.getChildAt(currentElementIndex).setBackgroundResource(R.drawable.account_category_selected);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects an object whose responseStatus.statusCode is 200 and whose category array holds the
     * menu. Any other code, or text that does not parse, leaves the list unchanged. The dialog is
     * hidden in every case.
     */
    private void processAccountData(String output){

        JSONObject response;
        try {
            response = new JSONObject(output);
            if(response.getJSONObject("responseStatus").getInt("statusCode") == 200){
                populateAccountList(response.getJSONArray("category"));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        hideProgressDialog();
    }

    /**
     * Replaces categoryData and shows the first min(length, 9) categories, numbered from 1; for
     * example, 12 categories give rows 1. to 9. The highlight resets to row 0 only when there is
     * at least one category.
     */
    private void populateAccountList(JSONArray categories){
        accountListLayout.removeAllViews();
        categoryData = categories;
        int pos = 0;
        try{
            currentRows = categories.length() < MAX_ROWS_TO_DISPLAY ? categories.length() : MAX_ROWS_TO_DISPLAY;

            for(int i = 0; i < currentRows; i++){
                accountListLayout.addView(insertAccountCategory(categories.getJSONObject(i),++pos));
            }
            if(categories.length() > 0) {
                currentElementIndex = 0;
                currentPosition = 0;
                accountListLayout.getChildAt(currentElementIndex).setBackgroundResource(R.drawable.account_category_selected);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds one row: the number pos with a dot, the category name, an asset image and the
     * category id as the view id. If name, imageUrl or id is missing, the row is still returned
     * with whatever was set before the failure.
     */
    private View insertAccountCategory(JSONObject category,int pos){
        // inflate view object from layout
        View categoryView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_account_element,null);
        TextView categoryName   = categoryView.findViewById(R.id.category_name);
        TextView categoryCount  = categoryView.findViewById(R.id.category_count);
        ImageView categoryImage = categoryView.findViewById(R.id.category_image);
        // The launcher icon remains when the asset image cannot be opened.
        categoryImage.setImageResource(R.drawable.ic_launcher);
        categoryCount.setText(String.format("%s.",String.valueOf(pos)));
        try{
            categoryName.setText(category.getString("name"));
            loadImage(categoryImage,category.getString("imageUrl"));
            categoryView.setId(category.getInt("id"));
        }catch(Exception e){
            e.printStackTrace();
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
        // Margins are in pixels: 10 on the left, top and right, none at the bottom.
        layoutParams.setMargins(10, 10, 10, 0);
        categoryView.setLayoutParams(layoutParams);
        categoryView.setBackgroundResource(R.drawable.account_category_unselected);

        return categoryView;
    }

    /**
     * imagePath is resolved under build/ in the assets, so an imageUrl of img/a.png opens
     * build/img/a.png.
     */
    private void loadImage(ImageView imageView,String imagePath){
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("build/").append(imagePath);
            InputStream inputStream = getAssets().open(sb.toString());
            imageView.setImageDrawable(Drawable.createFromStream(inputStream,null));
            inputStream.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /*
    * Method to show progress dialog
    */
    public void showProgressDialog(){
        try{
            // Kept in the field so hideProgressDialog can cancel it once processAccountData
            // finishes.
            progressDialog = ProgressDialog.show(this,"", "Please wait while fetching data from server...");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /*
     * Method to hide progress dialog
     */
    public void hideProgressDialog(){
        try{
            // If showing failed, the field is still null and the catch absorbs the call.
            progressDialog.cancel();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    /*
     * Background task to load my account data from the bundled assets
     */
    public static class GetMyAccountData extends AsyncTask<Void,Void,String> {
        /**
         * Receives the raw file text on the UI thread, or null when reading failed.
         */
        public interface MyAccountDataListener{
            public void requestProcessed(String output);
        }

        /**
         * Weak, so a pending task does not stop the activity from being collected.
         */
        WeakReference<Context> contextWeakReference;
        MyAccountDataListener myAccountDataListener = null;

        public void setContextWeakReference(Context context){
            contextWeakReference = new WeakReference<Context>(context);
        }

        public void setMyAccountDataListener(MyAccountDataListener listener){
            myAccountDataListener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder builder = null;
            try{
                AppUtils.writeErrorLog("my account","on pre1");
                // When the activity has been collected, get() returns null; the resulting
                // exception is caught and the task returns null.
                InputStream inputStream = contextWeakReference.get().getAssets().open("build/json/livetv/myaccount.json");
                BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));

                builder = new StringBuilder();
                String currentLine = null;
                while((currentLine = buffReader.readLine()) != null){
                    // Line breaks are dropped as lines are joined, which JSON parsing tolerates.
                    builder.append(currentLine);
                }
                buffReader.close();

                return builder.toString();
            }catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String output) {
            try{
                AppUtils.writeErrorLog("My account", "data -- " + output);

                // Without a listener the result is only logged.
                if(myAccountDataListener != null){
                    myAccountDataListener.requestProcessed(output);
                }

            }catch(Exception e){
                e.printStackTrace();
            }
            super.onPostExecute(output);
        }
    }
}
