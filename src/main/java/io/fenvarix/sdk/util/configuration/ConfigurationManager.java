package io.fenvarix.sdk.util.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import io.fenvarix.sdk.DataManager;
import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.ConfigurationEvents.ConfigurationParserEvents;
import io.fenvarix.sdk.log.DebugLog;
import io.fenvarix.sdk.log.FenvarixLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ConfigurationManager {

    private SharedPreferences preferences;
    private static ConfigurationManager instance = null;

    protected ConfigurationManager(Context context){
        // Registration happens before any update is started, so the parser's event finds a
        // subscriber.
        FenvarixEventBus.getFenvarixDefault(this).register(this);
        preferences = context.getSharedPreferences("FenvarixConfigurationPreferences",context.MODE_PRIVATE);

        boolean isDataAvailableOnDisk = preferences.getBoolean("isDataAvailableOnDisk", false);
        // Defaults are written only once, because the flag is saved in the same edit. On later
        // starts the stored values are kept, including those saved from a parsed configuration.
        if(!isDataAvailableOnDisk){
            //Defaults configuration when app is opened first time and
            //there is no config file saved on device yet.

            SharedPreferences.Editor editor = preferences.edit();

            //Set the file availability boolean as true
            editor.putBoolean("isDataAvailableOnDisk", true);

            //Version : Default
            editor.putString("version","0.0.4");

            // ---------------------------------------------------------------------------------------------------//
            // SETTING DEFAULT CONFIGURATION
            // for objectSizesValues data map, where {object,size} = { sizeName, default_scaleFactor }
            editor.putStringSet("objectSizesValues",new HashSet<String>(Arrays.asList(objectSizeValueDefaults)));

            // for objectSizes data map, where {object,size} = { sizeName, { size1, size2, size3 } }
            editor.putStringSet("objectSizes",new HashSet<String>(Arrays.asList(objectSizeDefaults)));

            // for interactivity data map, where {object,isInteractivityEnabled}
            editor.putStringSet("interactivity",new HashSet<String>(Arrays.asList(interactivityDefaults)));

            // for blendIn data map, where {object,delayBeforeMilliSeconds}
            editor.putStringSet("blendIn",new HashSet<String>(Arrays.asList(blendInDefaults)));

            // for blendOut data map, where {object,delayBeforeMilliSeconds}
            editor.putStringSet("blendOut",new HashSet<String>(Arrays.asList(blendOutDefaults)));

            // for actionType data map, where {object,actionType}
            editor.putStringSet("actionTypes",new HashSet<String>(Arrays.asList(actionTypeDefaults)));

            //For popUpSize and popUpRatio
            editor.putString("popupSize","0.80");
            editor.putString("popupRatio","320:50");

            //Default Fenvarix Tag for fetching poster
            editor.putString("posterFenvarixTag","https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]");

            //Default Fenvarix Tag for fetching object-poster
            editor.putString("objectFenvarixTag","https://pubads.g.doubleclick.net/gampad/ads?sz=640x480&iu=/YOUR_NETWORK_CODE/YOUR_AD_UNIT&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&description_url=[description_url]&correlator=[timestamp]");

            //Default Fenvarix Tag for fetching ticker
            editor.putString("tickerFenvarixTag","http://203.0.113.10:2048/vast/ticker?xyz=true");

            //Default ad server
            editor.putString("defaultAdServer", "dfp");

            //Default API Reconnection Attempts Limit
            editor.putString("reconnectionAttemptsLimit", "20");

            //Saving the changes
            editor.apply();

        }
    }

    /***
     * Function to update configuration
     * The Configuration Parser will parse the given configuration in the background,
     * and once parsing is complete the configuration saved in device
     * is updated with the parsed one.
     *
     * This deals with only configuration file not any prefetched ad objects
     * NOTE: Needs to be called from main thread.
     *
     * @param configStatus : the configuration object as JSONObject.toString();
     */
    public void updateConfiguration(String configStatus){

        // The manager unregisters once a parse's event is handled, so it registers again here.
        if (!FenvarixEventBus.getFenvarixDefault(this).isRegistered(this))
            FenvarixEventBus.getFenvarixDefault(this).register(this);
        // The thread-pool executor lets several parses run at once, so their events may arrive in
        // any order.
        new ConfigurationParser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, configStatus);

    }

    /***
     * Singleton instance getter
     * @return instance of ConfigurationManager
     */
    public static synchronized ConfigurationManager getInstance(){
        // getInstance(Context) must run first. Before that, this throws NullPointerException
        // instead of returning null.
        if(instance == null)
            throw new NullPointerException();

        return instance;

    }

    public static synchronized ConfigurationManager getInstance(Context context){
        // Only the first context is kept. Later calls return the existing instance and ignore
        // their argument.
        if(instance == null){
            synchronized (ConfigurationManager.class){
                instance = new ConfigurationManager(context);
            }
        }

        return instance;
    }

    /***
     * function called from the parser event listener
     * It will update the on-device configuration file once the parsing
     * of configuration object is complete.
     * @param configMap : the map to be saved
     */
    private void saveConfiguration(HashMap<String, Object> configMap) {

        SharedPreferences.Editor editor = preferences.edit();

        Set<String> stringsHashSet;

        int i;

        for(String key : configMap.keySet()){

            if(configMap.get(key) instanceof HashMap){

                Set<String> hashMapKeys = ((HashMap<String, Object>) configMap.get(key)).keySet();
                stringsHashSet = new HashSet<>();

                for (String mapkey : hashMapKeys){

                    FenvarixLog.e("ConfigManager", "" + ((HashMap<String, Object>) configMap.get(key)).get(mapkey));

                    // Each map entry is stored as "key,value", e.g.
                    // {"interactivity":{"posters":false}} becomes "posters,false". Readers split
                    // on "," and use parts 0 and 1, so a value containing a comma is read only up
                    // to that comma. An empty value gives "posters,", which splits to one part and
                    // throws ArrayIndexOutOfBoundsException when read.
                    stringsHashSet.add(mapkey + "," + ((HashMap<String, Object>) configMap.get(key)).get(mapkey));

                }

                // This replaces the whole set for the key, so a section must list every entry. An
                // entry it leaves out falls back to that getter's default, e.g. true for
                // interactivity.
                editor.putStringSet(key, stringsHashSet);

            }else if(configMap.get(key) instanceof ArrayList){

                // The joined list is built but not stored
                ArrayList<Object> innerStringList = (ArrayList<Object>) configMap.get(key);
                String listAsString = "";

                if(innerStringList.size() > 0){
                    listAsString += innerStringList.get(0);

                    for(i=1;i<innerStringList.size();++i)
                        listAsString += ("," + innerStringList.get(i));
                }

            }else{
                //SAVE IT ON DISK AS IS IN STRING FORMAT

                editor.putString(key,String.valueOf(configMap.get(key)));

            }

            editor.apply();

        }

        // This reports the version now stored. If the parsed configuration had no "version" key,
        // it is the previous value.
        DataManager.getInstance().onConfigUpdated(getSDKConfigurationVersion());

    }

    /***
     * function to fetch the value corresponding to the saved preference of the argument passed
     * @param key: the preference whose value is required
     * @return string value
     */
    private String getStringPreference(String key){
        // A missing key yields "NOT FOUND", never null, so the numeric getters throw
        // NumberFormatException on it.
        return preferences.getString(key,"NOT FOUND");
    }

    /***
     * Function to fetch the value corresponding to the saved preference of the argument passed
     * @param key: the preference whose value is required
     * @return StringSet instance
     */
    private Set<String> getStringSetPreference(String key){

        // An absent set reads as empty, so every lookup below returns its default.
        return preferences.getStringSet(key, new HashSet<String>(Arrays.asList(emptyDefaults)));

    }

    /***
     * CONFIGURATION DEFAULTS
     * constant string set parameters
     */

    private static final String [] objectSizeValueDefaults = {
            "large,3.0",
            "small,1.0",
            "medium,2.0"
    };

    private static final String [] objectSizeDefaults = {
            "large,large-medium-small",
            "medium,medium-small",
            "small,small"
    };


    private static final String [] interactivityDefaults = {
            "objects,true",
            "posters,true",
            "tickers,true"
    };

    private static final String [] blendInDefaults = {
            "objects,0",
            "posters,0",
            "tickers,0"
    };

    private static final String [] blendOutDefaults = {
            "objects,0",
            "posters,0",
            "tickers,0"
    };

    private static final String [] actionTypeDefaults = {
            "objects,standard",
            "posters,standard",
            "tickers,standard"
    };

    private static final String [] emptyDefaults = {};


    /***
     * Function which will take in argument as the ad object name and return if its
     * interactivity is enabled or not.
     * @param objectTag tag of the ad object : [ objects | posters | tickers ]
     * @return true if enabled and false if disabled
     */
    public boolean isInteractivityEnabledFor(String objectTag){

        Set<String> interactivityStringSet = getStringSetPreference("interactivity");
        boolean isInteractivityEnabled = true;
        Object [] possibleObject = interactivityStringSet.toArray();
        String [] innerObject;

        for(Object object : possibleObject){
            innerObject = ((String) object).split(",");
            if(innerObject[0].equals(objectTag)){
                // Any value other than "true" (in any case) reads as false. A tag that is not
                // listed stays enabled.
                isInteractivityEnabled = Boolean.valueOf(innerObject[1]);
                break;
            }
        }

        return isInteractivityEnabled;
    }

    public int blendInValueFor(String objectTag){

        Set<String> blendInSet = getStringSetPreference("blendIn");
        int blendInValue = 0;
        Object [] possibleObject = blendInSet.toArray();
        String [] innerObject;

        for(Object object : possibleObject){
            innerObject = ((String) object).split(",");
            if(innerObject[0].equals(objectTag)){
                // The value must be a whole number of milliseconds; "250.0" throws
                // NumberFormatException. A tag that is not listed gets 0.
                blendInValue = Integer.parseInt(innerObject[1]);
                break;
            }
        }

        return blendInValue;
    }

    public int blendOutValueFor(String objectTag){

        Set<String> blendOutSet = getStringSetPreference("blendOut");
        int blendOutValue = 0;
        Object [] possibleObject = blendOutSet.toArray();
        String [] innerObject;

        for(Object object : possibleObject){
            innerObject = ((String) object).split(",");
            if(innerObject[0].equals(objectTag)){
                // Same rule as blend-in: whole milliseconds, and 0 for a tag that is not listed.
                blendOutValue = Integer.parseInt(innerObject[1]);
                break;
            }
        }

        return blendOutValue;
    }


    /**
     * Function to get the size to fetch an ad object as saved in the configuration.
     *
     * @param objectTag the object tag of the ad
     * @return the possible size as String
     */
    public String getSizeForFetchingAdObject(String objectTag){

        Set<String> objectSizesStringSet = getStringSetPreference("objectSizes");
        String [] innerObject;
        String size = objectTag;

        for(String object : objectSizesStringSet){
            innerObject = object.split(",");
            if(innerObject[0].equals(objectTag)){
                // A tag that is not listed returns itself. With defaults, "large" gives
                // "large-medium-small" and "huge" gives "huge".
                size = innerObject[1];
                break;
            }
        }

        return size;

    }

    /***
     * Function to get value for the object size to be fetched.
     *
     * @param objectSize the size tag of the object
     * @return corresponding value of objectSize
     */
    public float getValueForObjectSize(String objectSize){

        Set<String> objectSizeValuesStringSet = getStringSetPreference("objectSizesValues");
        float sizeValue = 0.0f;
        Object [] possibleObject = objectSizeValuesStringSet.toArray();
        String [] innerObject;

        for(Object object : possibleObject){
            innerObject = ((String) object).split(",");
            if(innerObject[0].equals(objectSize)){
                // A size that is not listed gives 0.0. With defaults, "medium" gives 2.0.
                sizeValue = Float.parseFloat(innerObject[1]);
                break;
            }
        }

        return sizeValue;

    }

    public String getActionType(String objectTag){

        Set<String> actionTypeStringSet = getStringSetPreference("actionTypes");
        // A tag that is not listed gets "standard".
        String actionType = "standard";
        Object [] possibleObject = actionTypeStringSet.toArray();
        String [] innerObject;

        for(Object object : possibleObject){
            innerObject = ((String) object).split(",");
            if(innerObject[0].equals(objectTag)){
                actionType = innerObject[1];
                break;
            }
        }

        return actionType;

    }

    public float getPopupSize(){

        // With defaults this returns 0.8.
        return Float.parseFloat(getStringPreference("popupSize"));

    }

    public int[] getPopupRatio(){

        int [] ratio = new int[2];
        String [] tempRatio = getStringPreference("popupRatio").split(":");

        // "320:50" gives {320, 50}. A value without ":" throws ArrayIndexOutOfBoundsException.
        ratio[0] = Integer.parseInt(tempRatio[0]);
        ratio[1] = Integer.parseInt(tempRatio[1]);

        return ratio;

    }

    public String getFenvarixTag(String tag){

        // The key is the tag plus "FenvarixTag", e.g. "ticker" reads "tickerFenvarixTag". Defaults
        // exist for "poster", "object" and "ticker".
        return getStringPreference(tag + "FenvarixTag");

    }

    /***
     * Function to get the name of the default ad server.
     * @return name of the default ad server
     */
    public String getDefaultAdServer(){
        return getStringPreference("defaultAdServer");
    }

    /**
     * Functions to get the version of the configuration available on device
     * @return string of version
     */
    public String getSDKConfigurationVersion(){
        return getStringPreference("version");
    }

    public int getReconnectionAttemptsLimit(){

        String tempReconnectionAttemptsLimit = getStringPreference("reconnectionAttemptsLimit");
        // A missing key arrives as "NOT FOUND", so only a stored empty string reaches the fallback
        // of 20.
        if(tempReconnectionAttemptsLimit == null || tempReconnectionAttemptsLimit.isEmpty())
            return Integer.parseInt("20");
        else
            return Integer.parseInt(tempReconnectionAttemptsLimit);
    }

    /**
     * EVENT BUS METHOD FROM CONFIGURATION PARSER
     * ===========================================
     */

    public void onEvent(ConfigurationParserEvents configurationParserEvents){
        if(configurationParserEvents.isFailed()){
            FenvarixLog.e("ConfigurationManager", "onConfigurationParseFailure Error: "
                    + configurationParserEvents.getErrors());
            DebugLog.e("ConfigurationManager", "onConfigurationParseFailure Error: "
                    + configurationParserEvents.getErrors());
        }else
            saveConfiguration(configurationParserEvents.getConfigMap());
        // Each updateConfiguration call registers the manager again before its parse starts.
        FenvarixEventBus.getFenvarixDefault(this).unregister(this);
    }
}
