/*
 * Picks a playable stream URL out of a movie's or a channel's parsed stream profiles. Both lookup
 * methods run the same two-stage search. First they choose the profile whose name equals the
 * stream type constant, falling back to the last profile seen. Then, inside that profile, they
 * choose the URL entry whose device type equals the device constant, falling back to the last
 * entry's value. The public string constants tag the playback kinds, and the instance field holds
 * one channel as a JSON literal with stream profile, image and regional text fields.
 */
package com.lantatia.apsfl.util;

import com.lantatia.apsfl.response.Channel;
import com.lantatia.apsfl.response.Movie;

import java.util.ArrayList;

public class PlaybackUtils {
    /**
     * Public tags for the three playback kinds; they are plain strings, so any code comparing
     * against them depends on these exact values.
     */
    public static final String PLAYBACK_MOVIE = "MOVIE";
    public static final String PLAYBACK_CHANNEL = "CHANNEL";
    public static final String PLAYBACK_CATCHUP = "CATCHUP_VIDEOS";


    /**
     * Both constants are matched with a case-sensitive equals: this one against each URL entry's
     * device type, and the stream type against each profile's name.
     */
    private static final String DEVICE_TYPE = "OTHER_DEVICE";
    private static final String STREAM_TYPE = "Global";

    /**
     * Fixed to false; being final, it cannot be switched at run time.
     */
    public static final boolean IS_SAMPLE_PLAYBACK = false;


    /**
     * Unlike every other member, this is a non-static field, so it is reachable only through a
     * PlaybackUtils instance. Its Global profile holds one URL entry whose device type is
     * OTHER_DEVICE, so either lookup here would pick that entry.
     */
    String SAMPLE_CHANNEL = "{\n" +
            "\t\"serviceassetid\": 1869,\n" +
            "\t\"networkid\": 0,\n" +
            "\t\"transportid\": 0,\n" +
            "\t\"lcn\": \"001\",\n" +
            "\t\"videopid\": 0,\n" +
            "\t\"name\": \"Ap Fiber\",\n" +
            "\t\"channelNo\": \"001\",\n" +
            "\t\"encrypted\": false,\n" +
            "\t\"channelInMaintenance\": false,\n" +
            "\t\"language\": \"Telugu\",\n" +
            "\t\"categoryId\": [{\n" +
            "\t\t\"id\": 870,\n" +
            "\t\t\"name\": \"Telugu\",\n" +
            "\t\t\"regionalText\": [{\n" +
            "\t\t\t\t\"languageCode\": \"TELUGU\",\n" +
            "\t\t\t\t\"refType\": \"CATEGORY_NAME\",\n" +
            "\t\t\t\t\"refTypeValue\": \"&#3108;&#3142;&#3122;&#3137;&#3095;&#3137;\"\n" +
            "\t\t\t},\n" +
            "\t\t\t{\n" +
            "\t\t\t\t\"languageCode\": \"ENGLISH\",\n" +
            "\t\t\t\t\"refType\": \"CATEGORY_NAME\",\n" +
            "\t\t\t\t\"refTypeValue\": \"Telugu\"\n" +
            "\t\t\t}\n" +
            "\t\t]\n" +
            "\t}],\n" +
            "\t\"property\": {\n" +
            "\t\t\"isPinEnable\": false,\n" +
            "\t\t\"favouritegroupid\": 0,\n" +
            "\t\t\"isPurchase\": true,\n" +
            "\t\t\"isPurchaseRequired\": false\n" +
            "\t},\n" +
            "\t\"image\": [{\n" +
            "\t\t\"name\": \"Icon\",\n" +
            "\t\t\"url\": \"http://203.0.113.10:8888/content02/APSFL_22/assets/LTV/images/664543653-1869.png\"\n" +
            "\t}],\n" +
            "\t\"streamProfile\": [{\n" +
            "\t\t\"priority\": 2,\n" +
            "\t\t\"name\": \"Global\",\n" +
            "\t\t\"urltype\": [{\n" +
            "\t\t\t\"priority\": 1,\n" +
            "\t\t\t\"name\": \"Standard Definition\",\n" +
            "\t\t\t\"value\": \"udp://@239.255.1.184:1234\",\n" +
            "\t\t\t\"deviceType\": \"OTHER_DEVICE\"\n" +
            "\t\t}]\n" +
            "\t}],\n" +
            "\t\"audioPid\": [],\n" +
            "\t\"metaData\": {\n" +
            "\t\t\"SYNOPSIS\": \"\",\n" +
            "\t\t\"RATING\": \"\"\n" +
            "\t},\n" +
            "\t\"regionalText\": [{\n" +
            "\t\t\t\"languageCode\": \"ENGLISH\",\n" +
            "\t\t\t\"refType\": \"SERVICE_ASSET_NAME\",\n" +
            "\t\t\t\"refTypeValue\": \"Ap Fiber\"\n" +
            "\t\t},\n" +
            "\t\t{\n" +
            "\t\t\t\"languageCode\": \"TELUGU\",\n" +
            "\t\t\t\"refType\": \"SERVICE_ASSET_NAME\",\n" +
            "\t\t\t\"refTypeValue\": \"&#3087;&#3114;&#3135; &#3115;&#3144;&#3116;&#3120;&#3149;\"\n" +
            "\t\t}\n" +
            "\t]\n" +
            "}";

    /**
     * Returns the movie's stream URL, or an empty string when there are no profiles or URL
     * entries, or when a step throws. Example: profiles [HD, Global] stop at Global. If Global's
     * entries are [A with MOBILE, B with OTHER_DEVICE], B's value is returned at once; with
     * entries [A, C] and no match, C's value is returned as the last one seen.
     */
    public static String getMovieUrl(Movie movieBean) {
        String valUrl = "";
        try {
            ArrayList<Movie.PlaybackStreamProfileBean.UrltypeBean> urlTypes = new ArrayList<>();
            for (Movie.PlaybackStreamProfileBean profile : movieBean.getPlaybackStreamProfile()) {
                // A null profile name throws a NullPointerException, which the catch turns into
                // the empty-string result.
                if (profile.getName().equals(STREAM_TYPE)) {
                    urlTypes = profile.getUrltype();
                    break;
                }
                // When nothing matches, urlTypes is left holding the last profile's list.
                urlTypes = profile.getUrltype();
            }
            for (Movie.PlaybackStreamProfileBean.UrltypeBean urlObj : urlTypes) {
                if (urlObj.getDeviceType().equals(DEVICE_TYPE)) {
                    valUrl = urlObj.getValue();
                    return valUrl;
                }
                // Each non-matching entry overwrites the previous one, so the last entry's value
                // becomes the fallback when no device type matches.
                valUrl = urlObj.getValue();
            }
        } catch (Exception e) {
            // Exceptions are only printed, and valUrl keeps whatever was assigned before the
            // failure; that is the empty string when the failure happens in the profile loop.
            e.printStackTrace();
        }
        return valUrl;
    }

    /**
     * Runs the same search as getMovieUrl over the channel's stream profiles and URL entries. It
     * uses the same fallbacks to the last profile and the last entry, and returns the same empty
     * string when there are no profiles or a step fails.
     */
    public static String getChannelStreamUrl(Channel channel) {
        String valUrl = "";
        try {
            ArrayList<Channel.StreamProfileBean.UrltypeBean> urlTypes = new ArrayList<>();
            for (Channel.StreamProfileBean profile : channel.getStreamProfile()) {
                if (profile.getName().equals(STREAM_TYPE)) {
                    urlTypes = profile.getUrltype();
                    break;
                }
                urlTypes = profile.getUrltype();
            }
            for (Channel.StreamProfileBean.UrltypeBean urlObj : urlTypes) {
                if (urlObj.getDeviceType().equals(DEVICE_TYPE)) {
                    valUrl = urlObj.getValue();
                    return valUrl;
                }
                valUrl = urlObj.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valUrl;
    }
}
