/*
 * Exercises the favourites, reminders, video ad campaign and volume DAOs of ChannelMetaDataDB
 * under Robolectric. Each test writes through a DAO inside run and reads back through get. Both
 * helpers submit to the one worker thread and block on the returned Future, so every write has
 * finished before the next read or assertion. setUp takes the singleton for the application
 * context, and tearDown closes it and clears ChannelMetaDataDB.instance so the next test starts
 * from an unset field. The static factories fill entity fields with fixed values and vary only the
 * fields a test compares.
 */
package com.lantatia.apsfl.db;

import com.lantatia.apsfl.db.entities.Favourites;
import com.lantatia.apsfl.db.entities.Reminders;
import com.lantatia.apsfl.db.entities.VideoAdCampaign;
import com.lantatia.apsfl.db.entities.Volume;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Room tables through ChannelMetaDataDB; Room refuses the main thread, so calls run on a worker. */
@RunWith(RobolectricTestRunner.class)
public class ChannelMetaDataDBTest {

    /**
     * A single thread runs the submitted DAO calls one at a time, in submission order, and never
     * on the main thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private ChannelMetaDataDB db;

    @Before
    public void setUp() {
        db = ChannelMetaDataDB.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        db.close();
        // Resets the static singleton field after closing, so the next setUp's getInstance call
        // does not start from the database closed here.
        ChannelMetaDataDB.instance = null;
        // No task is still queued here, because each run and get call waited for its own task.
        worker.shutdown();
    }

    /**
     * Blocks until the query returns; an exception thrown inside it surfaces here wrapped in an
     * ExecutionException.
     */
    private <T> T get(Callable<T> query) throws Exception {
        return worker.submit(query).get();
    }

    /**
     * Future.get yields null for a Runnable, but it still waits and rethrows any failure.
     */
    private void run(Runnable statement) throws Exception {
        worker.submit(statement).get();
    }

    @Test
    public void favouritesAreAddedUpdatedAndDeletedByChannel() throws Exception {
        run(() -> {
            db.favouritesDao().addFavourite(favourite(7, "News", 1));
            // Channel 8 is stored with a null name, so the table takes a favourite without one.
            db.favouritesDao().addFavourite(favourite(8, null, 1));
            // Updating channel 7 moves it from group 1 to group 3; channel 8 is a separate row, so
            // two favourites remain.
            db.favouritesDao().updateFavourite(favourite(7, "News", 3));
        });
        Favourites news = get(() -> db.favouritesDao().getFavourite(7));
        assertEquals(3, news.favouritegroupid);
        assertTrue(news.isFavourite);
        assertEquals(2, get(() -> db.favouritesDao().getFavourites()).size());

        // deleteFavourite removes only channel 7 and leaves 8, and clearFavorites then empties the
        // table.
        run(() -> db.favouritesDao().deleteFavourite(7));
        assertNull(get(() -> db.favouritesDao().getFavourite(7)));
        run(() -> db.favouritesDao().clearFavorites());
        assertTrue(get(() -> db.favouritesDao().getFavourites()).isEmpty());
    }

    @Test
    public void aReminderIsReplacedForTheSameProgramme() throws Exception {
        run(() -> {
            db.remindersDao().addReminder(reminder(5001L, "SET"));
            // The second add uses the same programme id, 5001, and replaces the first, so there
            // are two reminders and 5001 reads SHOWN.
            db.remindersDao().addReminder(reminder(5001L, "SHOWN"));
            db.remindersDao().addReminder(reminder(5002L, "SET"));
        });
        assertEquals(2, get(() -> db.remindersDao().getRemindersList()).size());
        assertEquals("SHOWN", get(() -> db.remindersDao().getReminder(5001)).state);

        run(() -> db.remindersDao().deleteReminder(5001L));
        assertNull(get(() -> db.remindersDao().getReminder(5001)));
    }

    @Test
    public void videoAdsAreFoundByTriggerTypeAndTime() throws Exception {
        run(() -> {
            // Windows: campaign 1 PRE_ROLL 100 to 200, campaign 2 MID_ROLL 100 to 300, campaign 3
            // PRE_ROLL 300 to 400.
            db.videoAdCampaignDao().insertAddData(campaign(1, "PRE_ROLL", 100, 200));
            db.videoAdCampaignDao().insertAddData(campaign(2, "MID_ROLL", 100, 300));
            db.videoAdCampaignDao().insertAddData(campaign(3, "PRE_ROLL", 300, 400));
        });
        List<VideoAdCampaign> preRoll = get(() -> db.videoAdCampaignDao().getVideoCampaignDetailsOfType("PRE_ROLL"));
        assertEquals(2, preRoll.size());
        // The service-type list comes back as a list in its stored order.
        assertEquals(Arrays.asList("APPSTORE", "LIVETV"), preRoll.get(0).getServiceType());

        // At time 200 only campaign 1 matches, because a window includes its end time and campaign
        // 3 starts at 300.
        List<VideoAdCampaign> now = get(() -> db.videoAdCampaignDao().getVideoCampaignDetails("PRE_ROLL", 200));
        assertEquals(1, now.size());
        assertEquals("http://127.0.0.1/ad1.mp4", now.get(0).getVideoAdUrl());
        // Time 250 falls after campaign 1 ends (200) and before campaign 3 starts (300), so
        // nothing matches.
        assertTrue(get(() -> db.videoAdCampaignDao().getVideoCampaignDetails("PRE_ROLL", 250)).isEmpty());
        // Campaigns 1 and 2 end at 200 and 300, so both are counted; campaign 3 ends at 400 and is
        // not.
        assertEquals(2, get(() -> db.videoAdCampaignDao().getVideoCampaignDetailsEndedBy(300L)).size());

        run(() -> db.videoAdCampaignDao().deleteAllAds());
        assertTrue(get(() -> db.videoAdCampaignDao().getCampaignData()).isEmpty());
    }

    @Test
    public void volumeIsStoredPerChannelAndUpdatedOnlyWhereStored() throws Exception {
        run(() -> {
            // A second setVolume on channel 5 replaces the first, and updateVolume then sets it to
            // 0.8. Channel 9 was never stored, so its update changes nothing.
            db.volumeDao().setVolume(new Volume(5, 0.4));
            db.volumeDao().setVolume(new Volume(5, 0.6));
            db.volumeDao().updateVolume(5, 0.8);
            db.volumeDao().updateVolume(9, 0.1);
        });
        assertEquals(0.8, get(() -> db.volumeDao().getVolume(5)), 1e-9);
        // Channel 9 has no row, and reading it gives 0.0.
        assertEquals(0.0, get(() -> db.volumeDao().getVolume(9)), 1e-9);
        List<Volume> list = get(() -> db.volumeDao().getVolumeList());
        assertEquals(1, list.size());
        assertEquals(5, list.get(0).getServiceId());
    }

    private static Favourites favourite(int serviceAssetId, String name, int group) {
        Favourites f = new Favourites();
        f.serviceassetid = serviceAssetId;
        // The service id is derived from the asset id, for example 7 gives 107.
        f.serviceid = serviceAssetId + 100;
        f.favouritegroupid = group;
        f.name = name;
        f.isFavourite = true;
        return f;
    }

    private static Reminders reminder(long channelProgramId, String state) {
        Reminders r = new Reminders();
        r.channelprogramid = channelProgramId;
        r.state = state;
        r.name = "Evening News";
        r.startTime = 1000L;
        r.endTime = 2000L;
        return r;
    }

    private static VideoAdCampaign campaign(int detailId, String triggerType, long from, long to) {
        VideoAdCampaign c = new VideoAdCampaign();
        c.setCampaignDetailId(detailId);
        c.setTriggerType(triggerType);
        c.setVideoStartTime(from);
        c.setVideoEndTime(to);
        // The URL embeds the detail id, so campaign 1 gets ad1.mp4, which the time query checks.
        c.setVideoAdUrl("http://127.0.0.1/ad" + detailId + ".mp4");
        c.setServiceType(new ArrayList<>(Arrays.asList("APPSTORE", "LIVETV")));
        return c;
    }
}
