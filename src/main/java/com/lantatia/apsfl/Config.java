package com.lantatia.apsfl;

/**
 * The interface Config.
 */
public interface Config {

    //Commond Preference file to store all informations
    /**
     * APP_UTLITY_PREF
     */
    String APP_UTILITY_PREFERENCES="APP_UTLITY_PREF";
    //Application Level Value Constants
    /**
     * The constant RANDOM_FP_INTERVAL.
     */
    int RANDOM_FP_INTERVAL = 5000;

    /**
     * The constant ECM_FP_INTERVAL.
     */
    int ECM_FP_INTERVAL = 1000;

    /**
     * The constant ENABLE_FP_INNER
     */
    boolean ENABLE_FP_INNER = true;

    // YOU TUBE SCREEN  Config
    /**
     * The constant YOUTUBE_DEEP_LINK_ENABLED.
     */
    boolean YOUTUBE_DEEP_LINK_ENABLED = true;

    /**
     * The constant SMS_CHECK_INTERVAL.
     */
    int SMS_CHECK_INTERVAL =30000;

    /**
     * The constant LOG_TAG.
     */
    String LOG_TAG = "com.lantatia.apsfl";

    /**
     * The constant MAX_IMAGES_DISPLAY.
     */
    int MAX_IMAGES_DISPLAY = 10;

    /**
     * MAX_AUDIOS to display
     */
    int MAX_AUDIO_TO_DISPLAY = 30;

    /**
     * The constant SECONDS_TO_MILLIS.
     */
    int SECONDS_TO_MILLIS = 1000;

    /**
     * The constant IMAGE_REQUESTS_LOG_FILE.
     */
    String IMAGE_REQUESTS_LOG_FILE = "/imageRequests.txt";

    // -------------------------------------------------------------------------------

    //VOD Billing Config
    /**
     * The constant VOD_BILLING_USERNAME.
     */
    String VOD_BILLING_USERNAME="billing_user";

    /**
     * The constant VOD_BILLING_API_KEY.
     */
    String VOD_BILLING_API_KEY="YOUR_VOD_BILLING_API_KEY";

    /**
     * The constant BSS_BILLING_SERVER_URL.
     */
    String BSS_BILLING_SERVER_URL="http://203.0.113.10:9090/coms/";


    /**
     * The constant LTV_PACKAGE_DEACTIVATION_API.
     */
    String LTV_PACKAGE_DEACTIVATION_API=BSS_BILLING_SERVER_URL+"deActivateAlaCartePackage";

    /**
     * The constant VOD_PACKAGE_DEACTIVATION_API.
     */
    String VOD_PACKAGE_DEACTIVATION_API=BSS_BILLING_SERVER_URL+"deactivatevodService";

    /**
     * The constant VOD_PACKAGE_SUBSCRIBER_API.
     */
    String VOD_PACKAGE_SUBSCRIBER_API=BSS_BILLING_SERVER_URL+"vodService";

    /**
     * The constant PACKAGE_SUBSCRIPTION_API.
     */
    String PACKAGE_SUBSCRIPTION_API=BSS_BILLING_SERVER_URL+"activateAlaCartePackage";


    /**
     * The constant PACKAGE_LIST_GET_API.
     */
    String PACKAGE_LIST_GET_API=BSS_BILLING_SERVER_URL+"getIptvPackages";

    /**
     * The constant PACKAGE_OTP_GENERATE_API.
     */
    String PACKAGE_OTP_GENERATE_API=BSS_BILLING_SERVER_URL+"generateOTPForIptvPkges";

    /**
     * The constant PACKAGE_OTP_REGENERATE_API.
     */
    String PACKAGE_OTP_REGENERATE_API=BSS_BILLING_SERVER_URL+"reGenerateOTP";


    /**
     * The constant BILL_SUMMARY_URL.
     */
    //get billing history data
    String BILL_SUMMARY_URL = BSS_BILLING_SERVER_URL+"getBillSummaryByBillNo?billNo=";

    /**
     * The constant HOST_NAME.
     */
    String HOST_NAME="tv-portal.example";
    /**
     * The constant PORT_NO.
     */
    String PORT_NO="8080";

    /**
     * The constant APPSERVER_URL.
     */
    String APPSERVER_URL="http://tv-portal.example:8080/appserver/rest/";
    /**
     * The constant OTA_URL.
     */
    String OTA_URL="http://tv-portal.example:8888/apsfl/upgrade/";
    /**
     * The constant WELCOME_SCREEN_REQUEST.
     */
    int WELCOME_SCREEN_REQUEST = 5001;

    /**
     * The constant VIDEO_ADNET_REQUEST.
     */
    int VIDEO_ADNET_REQUEST = 5002;

    /**
     * The constant DISTRICT_WISE_VIDEOS_REQUEST.
     */
    int DISTRICT_WISE_VIDEOS_REQUEST = 5003;

    /**
     * The constant REQUEST_THEME.
     */
    int REQUEST_THEME = 8001;

    /**
     * The constant APPSTORE_ITEMS_REQUEST.
     */
    int APPSTORE_ITEMS_REQUEST = 8002;

    /**
     * The constant WELCOME_SCREEN_DOWNLOAD_REQUEST.
     */
    int WELCOME_SCREEN_DOWNLOAD_REQUEST = 369;

    /**
     * The constant THEME_IMAGE_DOWNLOAD_REQUEST.
     */
    int THEME_IMAGE_DOWNLOAD_REQUEST = 370;

    /**
     * The constant APP_STORE_DOWNLOAD_REQUEST.
     */
    int APP_STORE_DOWNLOAD_REQUEST = 375;

    /**
     * The constant AD_IMAGE_DOWNLOAD_REQUEST.
     */
    int AD_IMAGE_DOWNLOAD_REQUEST = 371;

    /**
     * The constant SHARED_PREF_BACKUP_REQUEST.
     */
    int SHARED_PREF_BACKUP_REQUEST = 372;

    /**
     * The constant WELCOME_SCREEN_CLEAR_REQUEST.
     */
    int WELCOME_SCREEN_CLEAR_REQUEST = 373;

    /**
     * The constant LTV_PACKAGE_DISCONNECTION_REQUEST.
     */
    int LTV_PACKAGE_DISCONNECTION_REQUEST = 6666;


    /**
     * The constant PACKAGE_ACTIVATION_REQUEST.
     */
    int PACKAGE_ACTIVATION_REQUEST = 6667;

    /**
     * The constant VOD_PACKAGE_DISCONNECTION_REQUEST.
     */
    int VOD_PACKAGE_DISCONNECTION_REQUEST = 6668;

    /**
     * The constant VOD_PACKAGE_UNSUBSCRIBE_CMS.
     */
    int VOD_PACKAGE_UNSUBSCRIBE_CMS = 6669;

    /**
     * The constant CATCHUP_PACKAGE_DISCONNECTION_REQUEST.
     */
    int CATCHUP_PACKAGE_DISCONNECTION_REQUEST = 6670;
    /**
     * The constant VOD_CATCHUP_PACKAGE_DISCONNECTION_REQUEST.
     */
    int VOD_CATCHUP_PACKAGE_DISCONNECTION_REQUEST = 6671;

    /**
     * The constant CLEAR_DATA_REQUEST.
     */
    int CLEAR_DATA_REQUEST = 374;

    /**
     * The constant APP_STORE_ADS_ENABLED.
     */
    boolean APP_STORE_ADS_ENABLED = true;

    /**
     * The constant ADS_SERVICE_APP_STORE.
     */
    String ADS_SERVICE_APP_STORE = "APPSTORE";

    /**
     * The constant IS_STANDBY_SHELL_COMMAND.
     */
    boolean IS_STANDBY_SHELL_COMMAND = false;

    /**
     * The constant APP_STORE_AUTO_REFRESH.
     */
    boolean APP_STORE_AUTO_REFRESH = false;

    /**
     * The constant IS_PACKAGES_ACTIVITY_AVAILABLE.
     */
    boolean IS_PACKAGES_ACTIVITY_AVAILABLE = true;

    /**
     * The constant IS_EXO_PLAYBACK_ENABLED.
     */
    boolean IS_EXO_PLAYBACK_ENABLED = true;

    /**
     * The constant IS_VIDEOVIEW_DRM_PLAYBACK.
     */
    boolean IS_VIDEOVIEW_DRM_PLAYBACK = true;

    /**
     * The constant CUSTOM_DRM.
     */
    boolean CUSTOM_DRM = true;

    /**
     * The constant WELCOME_SCREEN_URL_PREFIX.
     */
    String WELCOME_SCREEN_URL_PREFIX = "/welcome/screen?deviceType=STB";

    /**
     * The constant SUB_DEVICE_TYPE.
     */
    String SUB_DEVICE_TYPE = "STB";

    /**
     * The constant AD_SLOT_MAIN_MENU.
     */
    String AD_SLOT_MAIN_MENU = "RES_IMG_MAINMENU_AD_IP";

    /**
     * The constant AD_SLOT_APP_STORE.
     */
    String AD_SLOT_APP_STORE = "RES_IMG_APPSTORE_AD_SLOT";

    /**
     * The constant msgPassword.
     */
    String msgPassword="YOUR_SMS_PASSWORD";

    /**
     * The constant msguserName.
     */
    String msguserName = "sms_user";

    /**
     * The constant msgUrl.
     */
    String msgUrl="http://www.smscountry.com/ApiGetInbox.aspx?";


    /**
     * The constant fromDate.
     */
    String fromDate="12/21/2016";

    /**
     * The constant toDate.
     */
    String toDate="12/31/2017";

    /**
     * The constant PACKAGES_GET_URL_PREFIX.
     */
    String PACKAGES_GET_URL_PREFIX = "/channelin/packages?serviceAssetId=";

    /**
     * The constant PACKAGES_POST_URL_PREFIX.
     */
    String PACKAGES_POST_URL_PREFIX = "/package/purchased";

    /**
     * The constant VOD_UNSUBSCRIBE_PACKAGE_API.
     */
    String VOD_UNSUBSCRIBE_PACKAGE_API = "/package/disconnect";

    /**
     * The constant PACKAGE_DISCONNECTION_INIT_REQUEST.
     */
    int PACKAGE_DISCONNECTION_INIT_REQUEST = 6672;

    /**
     * The constant PACKAGE_DISCONNECTION_INIT_REQUEST_CATCHUP.
     */
    int PACKAGE_DISCONNECTION_INIT_REQUEST_CATCHUP = 6674;

    /**
     * The constant PACKAGE_DISCONNECTION_INIT_REQUEST_VOD.
     */
    int PACKAGE_DISCONNECTION_INIT_REQUEST_VOD = 6673;

    /**
     * The constant PACKAGE_DISCONNECTION_INIT_REQUEST_VOD_CATCHUP.
     */
    int PACKAGE_DISCONNECTION_INIT_REQUEST_VOD_CATCHUP = 6675;


    /**
     * The constant DEVICE_TIME_COMMAND_REQUEST.
     */
    int DEVICE_TIME_COMMAND_REQUEST = 10012;


    /**
     * The constant PACKAGE_DISCONNECTION_INITIATE_API.
     */
    String PACKAGE_DISCONNECTION_INITIATE_API = "/package/disconnect";

    /**
     * The constant WATER_MARK_ENABLED.
     */
    boolean WATER_MARK_ENABLED = true;

    /**
     * The constant DEFAULT_PLAYER_STATUS_ENABLED.
     */
    boolean DEFAULT_PLAYER_STATUS_ENABLED = false;

    /**
     * The constant DEFAULT_VOLUME.
     */
    double DEFAULT_VOLUME = 0.2;

    /**
     * The constant DEFAULT_CHANNEL_PREVIEW_ENABLED.
     */
    boolean DEFAULT_CHANNEL_PREVIEW_ENABLED	= false;

    /**
     * The constant DEFAULT_CHANNEL_PREVIEW_DURATION.
     */
    int DEFAULT_CHANNEL_PREVIEW_DURATION = 60;

    /**
     * The constant CHANNEL_PREVIEW_FREQUENCY_REPEAT.
     */
    String CHANNEL_PREVIEW_FREQUENCY_REPEAT = "REPEAT";

    /**
     * The constant CHANNEL_PREVIEW_FREQUENCY_SINGLE.
     */
    String CHANNEL_PREVIEW_FREQUENCY_SINGLE = "SINGLE";

    /**
     * The constant DEFAULT_CHANNEL_PREVIEW_FREQUENCY.
     */
    String DEFAULT_CHANNEL_PREVIEW_FREQUENCY = CHANNEL_PREVIEW_FREQUENCY_REPEAT;

    /**
     * The constant CLIENT_LOGO.
     */
    boolean CLIENT_LOGO = false;

    /**
     * The constant VIDEO_AD_TIME_SLOT.
     */
    int VIDEO_AD_TIME_SLOT = 1200;

    /**
     * The constant IS_DEFAULT_SPLASH_SCREEN.
     */
    boolean IS_DEFAULT_SPLASH_SCREEN = false;

    boolean IS_UPDATE_SERVICE_AVAILABLE = false;

    /**
     * The constant LOADING_ENABLED.
     */
    boolean LOADING_ENABLED = false;
    boolean IS_NETWORK_HANDLER_ENABLED = false;

    boolean IS_EXOPLAYBACK_ENABLED = true;

    /**
     * The constant IS_CHANNEL_DELAY_ENABLED.
     */
    boolean IS_CHANNEL_DELAY_ENABLED = false;

    /**
     * The constant IS_BLUETOOTH_REMOTE_ENABLED.
     */
    boolean IS_BLUETOOTH_REMOTE_ENABLED = false;

    /**
     * The constant IS_PLAYBACK_THREAD_ENABLED.
     */
    boolean IS_PLAYBACK_THREAD_ENABLED = false;

    /**
     * The constant IS_SERVER_LOG_ENABLED.
     */
    boolean IS_SERVER_LOG_ENABLED = false;

    /**
     * The constant IS_WIFI_SOCKET_ENABLED.
     */
    boolean IS_WIFI_SOCKET_ENABLED = true;

    /**
     * The constant NEW_UI.
     */
    boolean NEW_UI = true;

    /**
     * The constant REMOTE_SERVER_PORT.
     */
    int REMOTE_SERVER_PORT = 9999;

    String AD_PRE_ROLL = "PRE_ROLL";
    String AD_MID_ROLL = "MID_ROLL";
    String AD_POST_ROLL = "POST_ROLL";

    /**
     * The constant HOT_SPOT_STATE_KEY.
     */
    String HOT_SPOT_STATE_KEY = "hotSp0tKey";

    /**
     * The constant IS_PACKAGE_POPUP_ENABLED.
     */
    boolean IS_PACKAGE_POPUP_ENABLED = true;


    boolean IS_VOD_ADS_ENABLED = false;

    // Application Level Preference Keys
    /**
     * The constant channelPref.
     */
    String channelPref = "CHANNELPREF";

    /**
     * The constant appStorePref.
     */
    String appStorePref = "APPSTORE_DATA_PREF";
    //COMMON PREFERENCE ends

    /**
     * The constant DB_BACKUP_INTERVAL.
     */
    long DB_BACKUP_INTERVAL = (30*60*1000);
    /**
     * The constant CHANNEL_META_DATA_DB_NAME.
     */
    String CHANNEL_META_DATA_DB_NAME = "CHANNEL_METADAT_DB.db";

    int APP_AMS_SEQNO = 30000;

}
