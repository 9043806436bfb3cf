/*
 * Robolectric tests of the category and app lists. The server's answers are files under data. The
 * tests cover the first fetch and the cached reopen, Telugu names, a failed answer, games mode,
 * recycled rows and the two broadcasts the screen reacts to.
 */
package com.lantatia.apsfl;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantatia.apsfl.util.AppUtils;
import com.lantatia.stb.apsfl.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStoreBrowseTest extends AppStoreTestSupport {

    /**
     * The first open requests categories once and the applist with franchiseId=7 and the ROM
     * version. Reopening after destroy makes no new requests yet shows the same lists, so both
     * answers are kept. Index 2 is Games and index 3 is News.
     */
    @Test
    public void showsCategoriesAndAppsFromTheServerThenFromTheCache() throws Exception {
        install("com.lantatia.standin.player", false);
        AppStoreActivity activity = open(intent());

        assertEquals(1, requests("/appstore/categories").size());
        assertTrue(requests("/appstore/applist").get(0).startsWith("/appstore/applist?franchiseId=7&romVersion="));
        assertEquals(Arrays.asList("My Apps", "Entertainment", "Games", "News"), categories(activity));
        assertEquals(Collections.singletonList("Stand-in Player"), apps(activity));
        showCategory(activity, 2);
        assertEquals(Collections.singletonList("Stand-in Puzzle"), apps(activity));
        controller.pause().stop().destroy();

        activity = open(intent());
        assertEquals(1, requests("/appstore/categories").size());
        assertEquals(1, requests("/appstore/applist").size());
        assertEquals(Arrays.asList("My Apps", "Entertainment", "Games", "News"), categories(activity));
        showCategory(activity, 3);
        assertEquals(Collections.singletonList("Stand-in News"), apps(activity));
    }

    @Test
    public void aRowScrolledOntoAnAppWithoutImagesShowsThePlaceholder() throws Exception {
        // There are 32 apps, ids 200 to 231, all in category 1. Only the first 8 (i < 8) have an
        // Icon image, and its url uses the {BASE_URL} placeholder.
        StringBuilder apps = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            apps.append(i == 0 ? "" : ",").append("{\"appid\":").append(200 + i).append(",\"appname\":\"App ").append(i)
                    .append("\",\"packagename\":\"p.app").append(i).append("\",\"categoryId\":[{\"id\":1,\"name\":\"E\"}]")
                    .append(i < 8 ? ",\"images\":[{\"name\":\"Icon\",\"url\":\"{BASE_URL}appstore/images/player_icon.png\"}]}" : "}");
        }
        // Replaces the served applist for this test only.
        write(new File(data, "appstore/applist"), "{\"responseStatus\":{\"statusCode\":200},\"apps\":[" + apps + "]}");
        AppStoreActivity activity = open(intent());
        showCategory(activity, 1);
        RecyclerView list = activity.findViewById(R.id.Recycler_Items);
        // Picasso hands its images to the screen in batches, a frame or more later.
        waitFor(() -> {
            settle();
            return banner(list, 0) != R.drawable.appstore_placeholder;
        });

        // Twenty scrolls of 100 pixels reach the last app, position 31. Every row then visible
        // belongs to an app without images (index 8 or more), so each must show the placeholder
        // and not an image left over in a recycled row.
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 100);
            settle();
        }
        assertEquals(31, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(R.drawable.appstore_placeholder, banner(list, i));
        }
    }

    /**
     * getCreatedFromResId gives the resource the drawable was made from. A downloaded image never
     * matches the placeholder's id.
     */
    private static int banner(RecyclerView list, int child) {
        ImageView banner = list.getChildAt(child).findViewById(R.id.img_banner);
        return shadowOf(banner.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void teluguNamesFallBackToTheNameWhereACategoryHasNone() throws Exception {
        install("com.lantatia.standin.player", false);
        // LANGUAGE_ID 1 gives Telugu names. News has none, so its plain name stays.
        AppStoreActivity activity = open(intent().putExtra("LANGUAGE_ID", 1));

        assertEquals(Arrays.asList("మై యాప్స్", "వినోదం", "ఆటలు", "News"), categories(activity));
        assertEquals(Collections.singletonList("స్టాండ్-ఇన్ ప్లేయర్"), apps(activity));
    }

    @Test
    public void aFailedAnswerTellsThereAreNoAppsAndKeepsNothing() throws Exception {
        // The answer parses, but statusCode 500 marks it failed. The screen shows no_cat, hides
        // the items layout and stores an empty APPSTORE_CATEGORIES.
        write(new File(data, "appstore/categories"), "{\"responseStatus\":{\"statusCode\":500}}");
        AppStoreActivity activity = open(intent());

        assertEquals(activity.getString(R.string.no_cat), ((TextView) activity.findViewById(R.id.txt_nointernet)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.AppStoreItemsLayout).getVisibility());
        assertEquals("", AppUtils.getDataFromPref("APPSTORE_CATEGORIES", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void gamesShowTheGamesCategoryOnlyAndLocalGamesOnlyInstalledOnes() throws Exception {
        // isGame shows only the games category's apps and hides the category list.
        AppStoreActivity activity = open(intent().putExtra("isGame", true));
        assertEquals(Collections.singletonList("Stand-in Puzzle"), apps(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.Recycler_Categories).getVisibility());
        controller.pause().stop().destroy();

        // IS_LOCAL_GAMES lists only installed games. None are installed here, so no_games shows.
        // Both request counts stay at 1 because the second open reads the cache.
        activity = open(intent().putExtra("isGame", true).putExtra("IS_LOCAL_GAMES", true));
        assertEquals(Collections.emptyList(), apps(activity));
        assertEquals(activity.getString(R.string.no_games), ((TextView) activity.findViewById(R.id.txt_nointernet)).getText().toString());
        assertEquals(1, requests("/appstore/categories").size());
        assertEquals(1, requests("/appstore/applist").size());
    }

    @Test
    public void aChangedAppListReloadsFromTheServerAndAnInactiveSubscriberClosesTheScreen() throws Exception {
        AppStoreActivity activity = open(intent());

        // ACTION_APP_LIST_CHANGED refetches both categories and the applist.
        // ACTION_SUBSCRIBER_INACTIVE then finishes the screen.
        activity.sendBroadcast(new Intent("ACTION_APP_LIST_CHANGED"));
        waitFor(() -> requests("/appstore/applist").size() == 2);
        assertEquals(2, requests("/appstore/categories").size());
        activity.sendBroadcast(new Intent("ACTION_SUBSCRIBER_INACTIVE"));
        settle();
        assertTrue(activity.isFinishing());
    }
}
