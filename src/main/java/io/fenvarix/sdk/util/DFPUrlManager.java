/*
 * Builds ad request URLs for three ad kinds, objects, posters and tickers, from static state
 * shared by every caller. Tags given to the setters are macro-substituted once and stored. The
 * get*Url methods pick a base, the stored tag for "dfp" or a freshly substituted configured tag
 * for "fenvarix". They then append a URL-encoded cust_params value built from
 * customTargetingParams and an encoded size or ratio pair. substituteTagMacros fills url and
 * description_url from packageName and correlator from the current time, so setPackageName has to
 * run before the tag setters, and before "fenvarix" lookups, for the package to appear.
 */
package io.fenvarix.sdk.util;

import android.net.Uri;

import io.fenvarix.sdk.log.DebugLog;
import io.fenvarix.sdk.log.FenvarixLog;
import io.fenvarix.sdk.util.configuration.ConfigurationManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class DFPUrlManager {
    /**
     * Holds the tag after substitution; until setObjectsTag runs, the "dfp" branch concatenates
     * null, which Java writes as the text null.
     */
    private static String objectsTag = null;
    private static String postersTag = null;
    private static String tickersTag = null;
    /**
     * Inserted by substituteTagMacros; if it is still null at that point, the text null is
     * inserted in its place.
     */
    private static String packageName = null;
    /**
     * Stored by reference, so later changes the caller makes to the map show up in URLs built
     * afterwards.
     */
    private static Map<String, Object> customTargetingParams = null;

    public static void setObjectsTag(String adTag) {
        // Substitution happens at set time, so the correlator in a "dfp" URL stays the same for
        // every later getObjectsUrl call.
        objectsTag = substituteTagMacros(adTag);
        FenvarixLog.e("DFPUrlManager", "ObjectTag: " + objectsTag);
        DebugLog.d("DFPUrlManager", "ObjectTag: " + objectsTag);
    }

    public static void setPostersTag(String adTag) {
        postersTag = substituteTagMacros(adTag);
        FenvarixLog.e("DFPUrlManager", "PostersTag: " + postersTag);
        DebugLog.d("DFPUrlManager", "PostersTag: " + postersTag);
    }

    public static void setTickersTag(String adTag) {
        tickersTag = substituteTagMacros(adTag);
        FenvarixLog.e("DFPUrlManager", "TickersTag: " + tickersTag);
        DebugLog.d("DFPUrlManager", "TickersTag: " + tickersTag);
    }

    public static void setCustomTargetingParams(Map<String, Object> params) {
        customTargetingParams = params;
    }

    public static Map<String, Object> getCustomTargetingParams() {
        return customTargetingParams;
    }

    /**
     * "dfp" uses the stored tag. "fenvarix" reads a fresh tag and substitutes it on each call, so
     * its correlator changes every time. Any other value leaves the base empty, and the result
     * starts with "&cust_params=". A null serverType throws.
     */
    public static String getObjectsUrl(String size, String serverType) {
        FenvarixLog.e("DFPUrlManager", "serverType: " + serverType);
        String objectsUrl = "";
        String cust_params = "";
        if (serverType.equals("dfp")) {
            objectsUrl = objectsTag;
        } else if (serverType.equals("fenvarix")){
            objectsUrl = substituteTagMacros(ConfigurationManager.getInstance().getFenvarixTag("object"));
        }
        // Example: a map {a=1, b=x} gives params "a=1&b=x&", in the map's iteration order and with
        // a trailing ampersand, and cust_params "&cust_params=a%3D1%26b%3Dx%26".
        if (customTargetingParams != null) {
            String params = "";
            Iterator<String> iterator = customTargetingParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params += key + "=" + customTargetingParams.get(key) + "&";
            }
            try {
                cust_params = "&cust_params=" + URLEncoder.encode(params, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // UTF-8 is always supported by the JVM, so this fallback only keeps the parameter
                // name.
                cust_params = "&cust_params=";
            }
        } else {
            cust_params = "&cust_params=";
        }
        String TargetingParams = objectsUrl + cust_params;
        try {
            // The size pair is appended straight after the encoded params with no separator.
            // Because params end in an encoded ampersand, it becomes one more key inside
            // cust_params, for example "...b%3Dx%26ing_size%3D300x250". With a null map the result
            // ends in "&cust_params=ing_size%3D300x250".
            TargetingParams += URLEncoder.encode("ing_size=" + size, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FenvarixLog.e("DFPUrlManager", "ObjectUrl: " + TargetingParams);
        DebugLog.d("DFPUrlManager", "ObjectUrl: " + TargetingParams);
        return TargetingParams;
    }

    public static String getPostersUrl(String size, String serverType) {
        FenvarixLog.e("DFPUrlManager", "serverType: " + serverType);
        String postersUrl = "";
        String cust_params = "";
        if (serverType.equals("dfp")) {
            postersUrl = postersTag;
        } else if (serverType.equals("fenvarix")){
            postersUrl = substituteTagMacros(ConfigurationManager.getInstance().getFenvarixTag("poster"));
        }
        if (customTargetingParams != null) {
            String params = "";
            Iterator<String> iterator = customTargetingParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params += key + "=" + customTargetingParams.get(key) + "&";
            }
            try {
                cust_params = "&cust_params=" + URLEncoder.encode(params, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                cust_params = "&cust_params=";
            }
        } else {
            cust_params = "&cust_params=";
        }
        String TargetingParams = postersUrl + cust_params;
        try {
            // Posters use the key ing_ratio and do not check for an empty size, so "" still
            // appends "ing_ratio%3D".
            TargetingParams += URLEncoder.encode("ing_ratio=" + size, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FenvarixLog.e("DFPUrlManager", "PostersUrl: " + TargetingParams);
        DebugLog.d("DFPUrlManager", "PostersUrl: " + TargetingParams);
        return TargetingParams;
    }

    public static String getTickersUrl(String size, String serverType) {
        FenvarixLog.e("DFPUrlManager", "serverType: " + serverType);
        String tickersUrl = "";
        String cust_params = "";
        if (serverType.equals("dfp")) {
            tickersUrl = tickersTag;
        } else if (serverType.equals("fenvarix")){
            tickersUrl = substituteTagMacros(ConfigurationManager.getInstance().getFenvarixTag("ticker"));
        }
        if (customTargetingParams != null) {
            String params = "";
            Iterator<String> iterator = customTargetingParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                params += key + "=" + customTargetingParams.get(key) + "&";
            }
            try {
                cust_params = "&cust_params=" + URLEncoder.encode(params, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                cust_params = "&cust_params=";
            }
        } else {
            cust_params = "&cust_params=";
        }
        String TargetingParams = tickersUrl + cust_params;
        try {
            // Unlike the other two getters, an empty size adds no pair here; a null size throws
            // NullPointerException.
            if (!size.equals("")) {
                TargetingParams += URLEncoder.encode("ing_ratio=" + size, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FenvarixLog.e("DFPUrlManager", "TickersUrl: " + TargetingParams);
        DebugLog.d("DFPUrlManager", "TickersUrl: " + TargetingParams);
        return TargetingParams;
    }

    /**
     * Decodes the whole tag first; if decoding throws, the raw tag is returned with no macros
     * filled in.
     */
    private static String substituteTagMacros(String urlString) {
        String substituted = urlString;
        try {
            substituted = URLDecoder.decode(urlString, "UTF-8");
        } catch (Exception e) {
            return urlString;
        }
        // The query is read from this Uri, parsed once from the decoded string, while edits go to
        // the string; later lookups therefore see the original parameters, not the appended ones.
        Uri url = Uri.parse(substituted);
        // Uri.getQueryParameter throws on non-hierarchical URIs; each catch only logs and leaves
        // the string as it was for that parameter.
        try {
            String urlTag = url.getQueryParameter("url");
            if (urlTag != null && urlTag.equals("[referrer_url]")) {
                FenvarixLog.e("DFPUrlManager", "referrer_urlTAG: replacing");
                // String.replace changes every occurrence of "[referrer_url]" in the tag, so
                // "?url=[referrer_url]" with package "com.example.app" becomes
                // "?url=com.example.app".
                substituted = substituted.replace(urlTag, packageName);
            } else if (urlTag == null) {
                // Appended only when the parameter is absent; a url parameter with any other value
                // is left unchanged.
                substituted += "&url=" + packageName;
            }
        } catch (Exception e) {
            FenvarixLog.e("DFPUrlManager", "urlTAG: " + e.toString());
        }

        try {
            String descriptionTag = url.getQueryParameter("description_url");
            if (descriptionTag != null && descriptionTag.equals("[description_url]")) {
                FenvarixLog.e("DFPUrlManager", "descripitionTAG: replacing");
                substituted = substituted.replace(descriptionTag, packageName);
            } else if (descriptionTag == null) {
                substituted += "&description_url=" + packageName;
            }
        } catch (Exception e) {
            FenvarixLog.e("DFPUrlManager", "descripitionTAG: " + e.toString());
        }

        try {
            String correlatorTag = url.getQueryParameter("correlator");
            if (correlatorTag != null && correlatorTag.equals("[timestamp]")) {
                FenvarixLog.e("DFPUrlManager", "correlatorTAG: replace");
                // The placeholder becomes the current epoch time in milliseconds, which changes
                // with each substitution.
                substituted = substituted.replace(correlatorTag, String.valueOf(Calendar.getInstance().getTimeInMillis()));
            } else if (correlatorTag == null) {
                substituted += "&correlator=" + String.valueOf(Calendar.getInstance().getTimeInMillis());
            }
        } catch (Exception e) {
            FenvarixLog.e("DFPUrlManager", "correlatorTAG: " + e.toString());
        }

        return substituted;
    }

    public static void setPackageName(String packageName) {
        DFPUrlManager.packageName = packageName;
    }
}
