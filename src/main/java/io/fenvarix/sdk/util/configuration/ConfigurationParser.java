/*
 * Parses a JSON configuration string on a background thread into a map of its top-level keys, then
 * reports the outcome on the event bus, where ConfigurationManager saves it. Each top-level value
 * becomes a HashMap of its direct entries if it is a JSON object, an ArrayList of its elements if
 * it is an array, or stays as the raw value otherwise. Values nested deeper than that stay as
 * org.json objects. On any exception a failure event with the exception text is posted from
 * doInBackground; otherwise onPostExecute posts the filled map.
 */
package io.fenvarix.sdk.util.configuration;

import android.os.AsyncTask;

import io.fenvarix.sdk.FenvarixEventBus;
import io.fenvarix.sdk.events.ConfigurationEvents.ConfigurationParserEvents;
import io.fenvarix.sdk.log.FenvarixLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationParser extends AsyncTask<String, Void, Void> {

    /**
     * Filled in doInBackground and read in onPostExecute; an AsyncTask runs only once, so each
     * parser instance holds a single configuration.
     */
    HashMap<String, Object> configMap = new HashMap<>();
    /**
     * Set only in the catch block, so onPostExecute does not post a success event after a failure
     * event was already posted.
     */
    boolean failed = false;

    @Override
    protected Void doInBackground(String... params) {

        try{

            // params[0] must be a JSON object string; an empty or malformed string throws here and
            // is handled by the catch block below.
            JSONObject configObjectAsJSONObject = new JSONObject(params[0]);
            Iterator<String> sectionsIterator = configObjectAsJSONObject.keys();

            /***
             * ITERATING THROUGH THE SECTIONS OF CONFIGURATION FILE
             */

            while (sectionsIterator.hasNext()){

                /***
                 * CASE CONFIG = { MAP }
                 * MAP = { KEY, KEY, KEY ...}
                 * KEY = "STRING": "VALUE" | NUMBER | BOOLEAN | {MAP} | [ARRAY]
                 *
                 * CASE CONFIG = { ARRAY }
                 * previous MAP = ARRAY
                 * ARRAY = [ KEY, KEY, KEY ... ]
                 * KEY = "VALUE" | NUMBER | BOOLEAN | {MAP} | [ARRAY]
                 */

                String tempKey = sectionsIterator.next();
                Iterator<String> subsequentIterator = null;
                JSONObject innerObject;
                JSONArray innerArray;
                Map<String, Object> readyMap;
                ArrayList<Object> innerStringList;
                int i;

                // Example: {"interactivity":{"posters":false}} stores "interactivity" mapped to a
                // HashMap {posters=false}.
                if(configObjectAsJSONObject.get(tempKey) instanceof JSONObject){

                    innerObject = configObjectAsJSONObject.getJSONObject(tempKey);
                    subsequentIterator = innerObject.keys();
                    readyMap = new HashMap<>();

                    while (subsequentIterator.hasNext()) {
                        //Will be key:values

                        String tempInnerKey = subsequentIterator.next();
                        readyMap.put(tempInnerKey, innerObject.get(tempInnerKey));

                    }

                    configMap.put(tempKey,readyMap);

                }else if(configObjectAsJSONObject.get(tempKey) instanceof JSONArray){

                    // Example: {"sizes":[1,"a"]} stores "sizes" mapped to an ArrayList [1, "a"].
                    innerArray = configObjectAsJSONObject.getJSONArray(tempKey);
                    innerStringList = new ArrayList<>();

                    for(i = 0;i<innerArray.length();++i){
                        //Should be only values
                        innerStringList.add(innerArray.get(i));
                    }

                    configMap.put(tempKey,innerStringList);

                }else {
                    // STORE THE VALUE AS IS

                    configMap.put(tempKey,configObjectAsJSONObject.get(tempKey));

                }
            }

        }catch (Exception e){
            FenvarixLog.e("ConfigurationParser", e.toString());
            failed = true;
            // Entries added before the exception are dropped, because no success event follows a
            // failure.
            FenvarixEventBus.getFenvarixDefault(this).post(new ConfigurationParserEvents(e.toString()));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(!failed) {
            FenvarixEventBus.getFenvarixDefault(this).post(new ConfigurationParserEvents(configMap));
        }
    }
}
