/*
 * Shows the audio files found on a USB drive as a paged grid of album-art tiles, and plays the one
 * the user picks with remote-control keys. onCreate starts GetAudiosList, which scans the drive
 * off the UI thread and hands its JSON list to populateAudioList. populateAudioList fills the
 * first page and starts a LoadAlbumIntoImage task for each tile. The D-pad handlers move a
 * highlight and flip pages, keeping currentPosition, musicIndex and pageCount in step, and Enter
 * or Center plays the entry at musicIndex through the shared MediaPlayer. A USB_EJECTED broadcast
 * or the Back key releases the resources and finishes the activity.
 */
package com.lantatia.apsfl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatia.apsfl.usb.USBManager;
import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicActivity extends AppCompatActivity {

    /**
     * The scan task is kept in a field so that usbRemoved can cancel it if the drive goes away
     * before the list arrives.
     */
    GetAudiosList audioListTask;
    RelativeLayout progressBarLayout, musicNotFound;
    LinearLayout musicContentLayout, headerLayout, footerLayout;

    GridLayout musicLayout;
    MediaPlayer mediaPlayer;

    /**
     * global_width is the screen width and global_height is the content height, both set by
     * setLayoutParams and used to size the tiles. gridCellCount is the number of tiles in the grid
     * layout; it bounds every show/hide loop and decides whether paging applies.
     */
    int global_width, global_height, gridCellCount, gridViewLen;
    /**
     * True only when the display is exactly 1920 pixels wide.
     */
    boolean isFullHD = false;

    /**
     * currentPosition is the highlighted tile on the shown page, musicIndex is that tile's entry
     * in audioListArray, and pageCount is the zero-based page number. Every move keeps musicIndex
     * equal to pageCount * itemsPerPage + currentPosition; for example, page 1, tile 4 is entry
     * 34.
     */
    int currentPosition = 0, musicIndex = 0, totalPages = 0, pageCount = 0;
    private JSONArray audioListArray;

    /**
     * Number of tiles filled on the current page: itemsPerPage on full pages, the remainder on the
     * last one.
     */
    int AUDIOS_TO_DISPLAY = 0;

    /**
     * audioJump is the number of tiles in a row, so up and down move by it. itemsPerPage is the
     * number of tiles on a page, three rows of ten.
     */
    final int audioJump = 10, itemsPerPage = 30;

    /**
     * Cached length of audioListArray; 0 until the scan completes, which makes startMediaPlayBack
     * do nothing.
     */
    int audioLen = 0;

    /**
     * When true, D-pad moves are ignored and Back stops playback instead of closing the screen.
     */
    private boolean isPlaybackStarted = false;

    /**
     * Read from the LANGUAGE_ID extra; a value of 1 selects the _tel footer strings.
     */
    int langID = 0;

    /**
     * Stream whose descriptor is handed to the MediaPlayer. It is closed before the next one is
     * opened, and on Back or eject.
     */
    FileInputStream fileInputStream = null;

    TextView backTextView, navigateTextView, okTextView;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    USBBroadCastReceiver usbBroadCastReceiver = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);

        // The receiver is registered first, so an eject during the scan still finishes the
        // activity.
        usbBroadCastReceiver = new USBBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("USB_EJECTED");
        registerReceiver(usbBroadCastReceiver, filter);

        progressBarLayout = findViewById(R.id.progress_bar_layout);
        musicContentLayout = findViewById(R.id.musicContentLayout);
        musicNotFound = findViewById(R.id.no_music_found);
        musicLayout = findViewById(R.id.musicListGrid);

        // Read once here. The grid's child count decides how many tiles can ever be shown.
        gridCellCount = musicLayout.getChildCount();

        mediaPlayer = new MediaPlayer();

        backTextView = findViewById(R.id.textview_music_back);
        navigateTextView = findViewById(R.id.textview_music_navigate);
        okTextView = findViewById(R.id.textview_music_ok);

        // The progress view shows while the scan runs; populateAudioList swaps it for the content.
        musicContentLayout.setVisibility(View.GONE);
        progressBarLayout.setVisibility(View.VISIBLE);

        headerLayout = findViewById(R.id.music_header_layout);
        footerLayout = findViewById(R.id.music_footer_layout);

        if (getIntent() != null) {

            langID = getIntent().getIntExtra("LANGUAGE_ID", 0);
            updateLanguageStrings();
        }

        // Tile sizes in populateAudioList read global_width and global_height. The list is
        // delivered only after onCreate returns, so these values are set by then.
        setLayoutParams();

        audioListTask = new GetAudiosList();

        // The listener is attached before execute, so the result cannot arrive without a receiver.
        // The callback runs on the UI thread.
        audioListTask.setListener(new GetAudiosList.AudioUpdateListener() {
            @Override
            public void audioListUpdated(JSONArray audioListArray) {
                populateAudioList(audioListArray);
            }
        });

        audioListTask.execute();


    }

    /**
     * With langID 1 the footer hints switch to the _tel strings; any other value keeps the texts
     * from the layout.
     */
    private void updateLanguageStrings() {

        try {
            if (langID == 1) {

                backTextView.setText(R.string.back_tel);
                navigateTextView.setText(R.string.navigate_tel);
                okTextView.setText(R.string.play_tel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the USB receiver. It cancels an unfinished scan, and AsyncTask then skips
     * onPostExecute, so no list is shown. It also closes the playback stream and releases a
     * playing player before finishing.
     */
    public  void usbRemoved() {

        Log.e("Music Activity", "on finish");
        try {

            if(audioListTask.getStatus() != AsyncTask.Status.FINISHED) {
                audioListTask.cancel(true);
            }

            if(fileInputStream != null) {

                try {
                    fileInputStream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(mediaPlayer.isPlaying())
                mediaPlayer.release();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }



    /**
     * The content height is the screen height minus room for the header and footer. For example,
     * 1920x1080 gives global_height 900, with a 95 px header and a 70 px footer; any other width,
     * such as 1280x720, gives 720 - 140 = 580, with 70 px for each bar.
     */
    public void setLayoutParams() {


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        int w = size.x;
        int h = size.y;
        global_width = w;
        if (w == 1920) {
            isFullHD = true;
            h = h - 180;
            global_height = h;
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 95);

            LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70);

            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    h);

            contentLayoutParams.setMargins(0, 10, 0, 5);

            headerParams.setMargins(0, 10, 0, 0);

            headerLayout.setLayoutParams(headerParams);

            footerLayout.setLayoutParams(footerParams);

            headerLayout.setWeightSum(1);
            footerLayout.setWeightSum(2);
        } else {
            isFullHD = false;


            h = h - 140;
            global_height = h;
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70);

            LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70);

            headerLayout.setLayoutParams(headerParams);

            footerLayout.setLayoutParams(footerParams);

            headerLayout.setWeightSum(2);
            footerLayout.setWeightSum(1);

        }
    }

    /**
     * Runs on the UI thread with the scan result. It resets navigation to the first tile of page 0
     * and fills that page, or shows the not-found view when the list is empty.
     */
    private void populateAudioList(JSONArray audioList) {


        this.audioListArray = audioList;

        musicContentLayout.setVisibility(View.VISIBLE);
        progressBarLayout.setVisibility(View.GONE);

        currentPosition = 0;


        audioLen = audioListArray.length();

        musicIndex = 0;

        // This is the ceiling of the length divided by the grid size. For example, 45 entries and
        // 30 tiles give 45 % 30 = 15, so 45 / 30 + 1 = 2 pages.
        totalPages = audioList.length() % gridCellCount == 0 ? audioList.length() / gridCellCount : audioList.length() / gridCellCount + 1;


        pageCount = 0;

        if (audioListArray.length() > 0) {

            headerLayout.setVisibility(View.VISIBLE);

            musicLayout.setVisibility(View.VISIBLE);
            musicNotFound.setVisibility(View.GONE);
            // The page holds at most itemsPerPage entries: 45 entries gives 30 and 12 entries
            // gives 12.
            AUDIOS_TO_DISPLAY = audioListArray.length() <= itemsPerPage ? audioListArray.length() : itemsPerPage;

            // Tiles past the last entry are hidden. With 12 entries, tiles 12 to 29 are gone, so
            // neither the highlight nor the user can reach them.
            for(int i = 0; i < gridCellCount; i++) {

                if(i < AUDIOS_TO_DISPLAY) {

                    musicLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
                else {

                    musicLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }

            for(int i = 0; i < AUDIOS_TO_DISPLAY; i++) {


                try {
                    JSONObject audioObject = audioList.getJSONObject(i);
                    ImageView streamingView = (ImageView) musicLayout.getChildAt(i);

                    int marginSide = 20, marginTopAndBottom = 20;

                    // Tiles are sized so that ten fit across and three down. For example, 1920
                    // wide and 900 high give 192 - 20 = 172 by 300 - 20 = 280.
                    int imageWidth = global_width / 10, imageHeight = global_height / 3;

                    GridLayout.LayoutParams imageLayoutParams = new GridLayout.LayoutParams();

                    imageLayoutParams.width = imageWidth - marginSide;
                    imageLayoutParams.height = imageHeight - marginTopAndBottom;

                    imageLayoutParams.setMargins(10, 5, 10, 5);

                    streamingView.setLayoutParams(imageLayoutParams);

                    try {
                        // The task's onPostExecute runs on the UI thread after this method
                        // returns. The placeholder set just below therefore shows first, and the
                        // art or placeholder replaces it later. The serial executor loads the
                        // tiles one at a time, in order.
                        new LoadAlbumIntoImage(streamingView, audioObject.getString("path"))
                                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                    }
                    catch(Exception e) {

                        e.printStackTrace();
                        streamingView.setImageResource(R.drawable.music);

                        streamingView.setAdjustViewBounds(true);
                        streamingView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }
                    streamingView.setImageResource(R.drawable.music);

                    streamingView.setAdjustViewBounds(true);
                    streamingView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                catch (Exception e) {

                    e.printStackTrace();
                }
            }

            // Tile 0 gets the highlight background, matching currentPosition and musicIndex of 0.
            musicLayout.getChildAt(currentPosition).setBackgroundResource(R.drawable.slide_image_background);
        }
        else {

            // With no entries, the header is hidden and the not-found view is shown.
            // AUDIOS_TO_DISPLAY keeps its old value, which is 0 on the first scan.
            headerLayout.setVisibility(View.INVISIBLE);

            musicLayout.setVisibility(View.GONE);
            musicNotFound.setVisibility(View.VISIBLE);
        }
    }

    public void showMessage(String message) {

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

    }

    /**
     * Reads the embedded cover art of one audio file in the background and puts it, or the default
     * music drawable, into a tile. The view is held weakly so a pending task does not keep it
     * alive; if it has been collected, get() returns null and the resulting exception is caught in
     * onPostExecute.
     */
    public static class LoadAlbumIntoImage extends AsyncTask<Void, Void, Bitmap> {
        final WeakReference<ImageView> albumImageView;
        final String imagePath;

        LoadAlbumIntoImage(ImageView imageView, String path) {

            albumImageView = new WeakReference<>(imageView);
            imagePath = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            // Returns the decoded embedded picture, or null when the file has none or anything
            // fails. The finally block releases the retriever and closes the stream on every path.
            MediaMetadataRetriever mediaMetadataRetriever = null;
            FileInputStream fis = null;

            try {
                byte[] artBytes;

                mediaMetadataRetriever = new MediaMetadataRetriever();

                fis = new FileInputStream(new File(imagePath));
                // The retriever reads the file through the open stream's descriptor, so the stream
                // must stay open until the picture has been read.
                mediaMetadataRetriever.setDataSource(fis.getFD());

                artBytes = mediaMetadataRetriever.getEmbeddedPicture();

                if (artBytes != null) {

                    mediaMetadataRetriever.release();

                    return BitmapFactory.decodeByteArray(artBytes, 0, artBytes.length);
                }
            } catch (Exception e) {

                e.printStackTrace();

            } finally {

                // release() declares IOException from API 29 on.
                try {
                    if (mediaMetadataRetriever != null) {

                        mediaMetadataRetriever.release();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A null bitmap, whether from a file with no art or a failure, falls back to the
            // default music drawable.
            try {
                if (bitmap != null) {
                    albumImageView.get().setImageBitmap(bitmap);
                } else {
                    albumImageView.get().setImageResource(R.drawable.music);
                }

                albumImageView.get().setAdjustViewBounds(true);
                albumImageView.get().setScaleType(ImageView.ScaleType.FIT_XY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(bitmap);


        }
    }

    /**
     * Only key-down events are handled. Handled keys return true, so they do not reach the default
     * handling. Center and Enter start playback whether or not isPlaybackStarted is set.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {

                // The playback stream is closed whichever branch follows.
                if(fileInputStream != null) {

                    try {
                        fileInputStream.close();
                    }
                    catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                if (isPlaybackStarted) {

                    stopMediaPlayback();
                    isPlaybackStarted = false;
                } else {

                    // A player that is still playing is reset to Idle before the activity
                    // finishes.
                    if(mediaPlayer.isPlaying()) {

                        mediaPlayer.reset();
                    }
                    finish();
                }
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                if (!isPlaybackStarted)
                    moveAudioDown();
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {

                if (!isPlaybackStarted)
                    moveAudioUp();
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {

                if (!isPlaybackStarted)
                    moveAudioRight();
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

                if (!isPlaybackStarted)
                    moveAudioLeft();
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                startMediaPlayBack();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {

                startMediaPlayBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Moves one tile back within the current page. Positions run row by row, so tile 10 steps to
     * tile 9, the end of the row above. At tile 0 nothing happens; there is no flip to the
     * previous page.
     */
    private void moveAudioLeft() {
        if (currentPosition > 0) {

            musicLayout.getChildAt(currentPosition).setBackground(null);

            musicIndex = musicIndex - 1;
            currentPosition = currentPosition - 1;
            musicLayout.getChildAt(currentPosition).setBackgroundResource(R.drawable.slide_image_background);
        }
    }

    /**
     * Bounded by the last filled tile, so hidden tiles are never highlighted. There is no flip to
     * the next page.
     */
    private void moveAudioRight() {
        if (currentPosition < AUDIOS_TO_DISPLAY - 1) {

            musicLayout.getChildAt(currentPosition).setBackground(null);

            musicIndex = musicIndex + 1;
            currentPosition = currentPosition + 1;
            musicLayout.getChildAt(currentPosition).setBackgroundResource(R.drawable.slide_image_background);
        }
    }

    /**
     * Paging applies only when the list is longer than the grid. Otherwise an up move from the top
     * row does nothing. When paging, an up move from the top row of a later page flips back a
     * page. For example, page 1, tile 3 (entry 33) becomes page 0, tile 23 (entry 23).
     */
    private void moveAudioUp() {
        if (audioLen > gridCellCount) {

            if (currentPosition - audioJump > -1) {

                musicLayout.getChildAt(currentPosition).setBackground(null);

                currentPosition = currentPosition - audioJump;
                musicIndex = musicIndex - audioJump;
                musicLayout.getChildAt(currentPosition).setBackgroundResource(R.drawable.slide_image_background);
            } else {

                if (pageCount > 0) {

                    pageCount = pageCount - 1;

                    // This is the entries left from this page on, capped at itemsPerPage. Any page
                    // before the last is full; for example, 45 entries and page 0 give 45 > 30, so
                    // 30.
                    AUDIOS_TO_DISPLAY = audioLen - pageCount * itemsPerPage > itemsPerPage ? itemsPerPage :

                            audioLen - pageCount * itemsPerPage;

                    musicLayout.getChildAt(currentPosition).setBackground(null);

                    // Same column, bottom row of the previous page
                    currentPosition = currentPosition + (itemsPerPage - audioJump);
                    musicIndex = musicIndex - audioJump;

                    // First list entry shown on the page being loaded.
                    int itemIndex = pageCount * itemsPerPage;

                    Log.e("start index", itemIndex + " " + AUDIOS_TO_DISPLAY + " " + currentPosition);

                    // All tiles are shown again, because the last page may have hidden some.
                    for (int i = 0; i < gridCellCount; i++) {

                        if (i < AUDIOS_TO_DISPLAY) {

                            musicLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        } else {

                            musicLayout.getChildAt(i).setVisibility(View.GONE);
                        }
                    }

                    for (int i = 0; i < AUDIOS_TO_DISPLAY; i++) {

                        try {

                            JSONObject audioObject = audioListArray.getJSONObject(itemIndex);
                            ImageView streamingView = (ImageView) musicLayout.getChildAt(i);

                            try {

                                Log.e("music", audioObject.getString("path"));
                                new LoadAlbumIntoImage(streamingView,
                                        audioObject.getString("path"))
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            catch(Exception e) {

                                e.printStackTrace();
                                streamingView.setImageResource(R.drawable.music);
                                streamingView.setAdjustViewBounds(true);
                                streamingView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }

                            streamingView.setImageResource(R.drawable.music);
                            streamingView.setAdjustViewBounds(true);
                            streamingView.setScaleType(ImageView.ScaleType.FIT_XY);

                            // After the last entry is loaded, itemIndex wraps to 0 and the loop
                            // stops, so no tile reads past the end of the list.
                            if (itemIndex == audioLen - 1)
                                itemIndex = 0;
                            else
                                itemIndex = itemIndex + 1;

                            if (itemIndex == 0)
                                break;
                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    }

                    musicLayout.getChildAt(currentPosition).setBackgroundResource(R.drawable.slide_image_background);
                }
            }
        } else {
            if (currentPosition - audioJump > -1) {

                musicLayout.getChildAt(currentPosition).setBackground(null);

                currentPosition = currentPosition - audioJump;
                musicIndex = musicIndex - audioJump;
                musicLayout.getChildAt(currentPosition).setBackgroundResource(R.drawable.slide_image_background);
            }
        }
    }

    /**
     * Moves down a row within the page. From the bottom row, or from a row whose tile below is
     * hidden, it flips to the next page when there is one; on the last page it does nothing.
     */
    private void moveAudioDown() {
        if (audioLen > gridCellCount) {

            if (currentPosition + audioJump < AUDIOS_TO_DISPLAY) {

                musicLayout.getChildAt(currentPosition).setBackground(null);

                currentPosition = currentPosition + audioJump;
                musicIndex = musicIndex + audioJump;
                musicLayout.getChildAt(currentPosition).setBackgroundResource(R.drawable.slide_image_background);
            } else {

                // totalPages was computed from gridCellCount, while pages here advance by
                // itemsPerPage.
                if (pageCount < totalPages - 1) {

                    pageCount = pageCount + 1;

                    // A partial last page gets the remainder: 45 entries on page 1 gives 45 - 30 =
                    // 15 tiles.
                    AUDIOS_TO_DISPLAY = audioLen - pageCount * itemsPerPage > itemsPerPage ? itemsPerPage :

                            audioLen - pageCount * itemsPerPage;

                    musicLayout.getChildAt(currentPosition).setBackground(null);

                    // Same column, top row of the next page, or its last tile when the page is
                    // shorter than that column
                    currentPosition = Math.min(currentPosition - (itemsPerPage - audioJump), AUDIOS_TO_DISPLAY - 1);
                    // The index follows the position. Example: position 25 on page 0 is index 25;
                    // after the flip, position 5 on page 1 is index 35 = 1 * 30 + 5.
                    musicIndex = pageCount * itemsPerPage + currentPosition;

                    int itemIndex = pageCount * itemsPerPage;

                    // Tiles past the new page's count are hidden, so a short last page shows only
                    // its entries.
                    for (int i = 0; i < gridCellCount; i++) {

                        if (i < AUDIOS_TO_DISPLAY) {

                            musicLayout.getChildAt(i).setVisibility(View.VISIBLE);
                        } else {

                            musicLayout.getChildAt(i).setVisibility(View.GONE);
                        }
                    }

                    for (int i = 0; i < AUDIOS_TO_DISPLAY; i++) {

                        try {

                            JSONObject audioObject = audioListArray.getJSONObject(itemIndex);
                            ImageView streamingView = (ImageView) musicLayout.getChildAt(i);

                            try {

                                new LoadAlbumIntoImage(streamingView,
                                        audioObject.getString("path"))
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                            catch(Exception e) {

                                e.printStackTrace();
                                streamingView.setImageResource(R.drawable.music);
                                streamingView.setAdjustViewBounds(true);
                                streamingView.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            streamingView.setImageResource(R.drawable.music);
                            streamingView.setAdjustViewBounds(true);
                            streamingView.setScaleType(ImageView.ScaleType.FIT_XY);

                            if (itemIndex == audioLen - 1)
                                itemIndex = 0;
                            else
                                itemIndex = itemIndex + 1;

                            if (itemIndex == 0)
                                break;
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    // Highlights the tile chosen by the position mapping above, which never
                    // exceeds the last filled tile.
                    musicLayout.getChildAt(currentPosition).setBackgroundResource(R.drawable.slide_image_background);
                }
            }

        } else {

            if (currentPosition + audioJump < AUDIOS_TO_DISPLAY) {

                musicLayout.getChildAt(currentPosition).setBackground(null);

                currentPosition = currentPosition + audioJump;
                musicIndex = musicIndex + audioJump;
                musicLayout.getChildAt(currentPosition).setBackgroundResource(R.drawable.slide_image_background);

            }
        }
    }

    private void stopMediaPlayback() {
    }

    /**
     * Plays the entry at musicIndex. The player is reset or replaced, a new stream is opened, and
     * preparation starts asynchronously; playback begins in onPrepared. It does nothing on an
     * empty list. An index outside the list makes getJSONObject throw, and the outer catch ends
     * the call.
     */
    private void startMediaPlayBack() {

        if(audioLen > 0) {

            try{

                JSONObject audioObject = audioListArray.getJSONObject(musicIndex);

                // A player that is still playing is discarded and replaced. Any other player,
                // one still preparing too, is reset to Idle and reused.
                if (mediaPlayer.isPlaying()) {

                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                } else {

                    mediaPlayer.reset();
                }

                // Only one stream is kept at a time; the previous track's stream is closed before
                // a new one is opened.
                if(fileInputStream != null) {

                    try {

                        fileInputStream.close();
                    }
                    catch (Exception e) {

                        e.printStackTrace();
                    }
                }


                try {

                    fileInputStream = new FileInputStream(audioObject.getString("path"));
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    // prepareAsync returns at once; the prepared callback starts playback.
                    mediaPlayer.prepareAsync();

                    // The MediaPlayer API lets the caller close the descriptor as soon as
                    // setDataSource returns, so the stream is closed right away.
                    if(fileInputStream != null) {

                        try {

                            fileInputStream.close();
                        }
                        catch (Exception e) {

                            e.printStackTrace();
                        }

                    }


                }
                catch(Exception e) {

                    // If opening or setting the source fails, the player stays Idle with no source
                    // and nothing plays. The next press resets it again.
                    AppUtils.writeErrorLog("path", "Exec Error");
                    e.printStackTrace();

                    if(fileInputStream != null) {

                        try {

                            fileInputStream.close();
                        }
                        catch (Exception e1) {

                            e1.printStackTrace();
                        }
                    }

                }

                // The player delivers its events through a Handler on the main looper. No callback
                // can run before this method returns, so listeners set after prepareAsync are in
                // place in time.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        AppUtils.writeErrorLog("onPrepared", " on prepare");
                        mediaPlayer.start();
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        // Resetting to Idle lets the next startMediaPlayBack call set a new data
                        // source.
                        mediaPlayer.reset();

                        if(fileInputStream != null) {

                            try {

                                fileInputStream.close();
                            }
                            catch (Exception e) {

                                e.printStackTrace();
                            }

                        }
                    }
                });

                // Releases the player held in the field and installs a new one with no listeners;
                // the next startMediaPlayBack call sets them again. Returning true marks the error
                // as handled, so the completion listener is not also called.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {

                        AppUtils.writeErrorLog("OnErrorListener", " Error");

                        mediaPlayer.release();
                        mediaPlayer = new MediaPlayer();

                        if(fileInputStream != null) {

                            try {

                                fileInputStream.close();
                            }
                            catch (Exception e) {

                                e.printStackTrace();
                            }

                        }

                        return true;
                    }
                });
            }
            catch(Exception e) {

                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(usbBroadCastReceiver != null) {

            unregisterReceiver(usbBroadCastReceiver);
        }

        // Releases the player that is current at the time of destroy, which may be one created
        // after an error.
        mediaPlayer.release();
    }

    /**
     * Runs on the main thread and reacts only to the USB_EJECTED action it was registered for.
     */
    private class USBBroadCastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            AppUtils.writeErrorLog("USBBroadCastReceiver", "Music on Receive");

            if(intent != null) {

                try {
                    if(intent.getAction() != null) {

                        if (intent.getAction().equals("USB_EJECTED")) {

                            usbRemoved();
                        }
                    }
                }
                catch(Exception e) {

                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Scans the USB drive for audio files in the background and passes the list to its listener on
     * the UI thread. It is static, so the task holds no reference to the activity except through
     * the listener.
     */
    private static class GetAudiosList extends AsyncTask<Void, Void, JSONArray> {

        public interface AudioUpdateListener {

            void audioListUpdated(JSONArray audioList);
        }

        AudioUpdateListener listener = null;

        public void setListener(AudioUpdateListener updateListener) {

            this.listener = updateListener;
        }

        /**
         * Looks at three levels: files at the drive root, files in its folders, and files in their
         * subfolders. Folders deeper than that are not entered; at the third level, entries are
         * only tested by name. The result is empty when no drive exists or the path is missing. An
         * exception mid-scan keeps the entries found so far.
         */
        @Override
        protected JSONArray doInBackground(Void... params) {

            JSONArray audiosArray = new JSONArray();

            File file;

            try {

                if(USBManager.getInstance().isUSBExists()) {

                    file = new File(USBManager.getInstance().getUsbPath());

                    if (file.exists()) {

                        // listFiles can return null for an unreadable folder. At the root the
                        // exception is caught below; an unreadable subfolder is skipped.
                        File[] rootFiles = file.listFiles();

                        for (File rootFile : rootFiles) {

                            if (rootFile.isDirectory()) {

                                File[] childFiles = rootFile.listFiles();
                                if (childFiles == null) continue;
                                for (File childFile : childFiles) {

                                    if (childFile.isDirectory()) {

                                        File[] subFiles = childFile.listFiles();
                                        if (subFiles == null) continue;

                                        for (File subFile : subFiles) {

                                            if (AppUtils.isValidAudioFile(subFile.getName())) {

                                                JSONObject audioObject = AppUtils.getAudioObjectForFile(subFile);
                                                audiosArray.put(audioObject);
                                            }
                                        }


                                    } else {

                                        if (AppUtils.isValidAudioFile(childFile.getName())) {

                                            JSONObject audioObject = AppUtils.getAudioObjectForFile(childFile);
                                            audiosArray.put(audioObject);
                                        }
                                    }
                                }
                            } else {

                                if (AppUtils.isValidAudioFile(rootFile.getName())) {

                                    JSONObject audioObject = AppUtils.getAudioObjectForFile(rootFile);
                                    audiosArray.put(audioObject);
                                }
                            }
                        }
                    }
                }
            }
            catch(Exception e) {

                e.printStackTrace();
            }

            return audiosArray;
        }


        /**
         * Runs on the UI thread. AsyncTask skips this method after cancel, so usbRemoved stops the
         * list from being shown.
         */
        @Override
        protected void onPostExecute(JSONArray audioList) {

            if(listener != null) {

                listener.audioListUpdated(audioList);
            }

            super.onPostExecute(audioList);
        }
    }
}
