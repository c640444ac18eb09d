/*
 * Holds the result of a configuration parse: either an error message with the failed flag set, or
 * a map of configuration values. Which one is filled depends on the constructor used.
 */
package io.fenvarix.sdk.events.ConfigurationEvents;

import java.util.HashMap;

public class ConfigurationParserEvents {

    String errors;
    boolean failed = false;
    HashMap<String, Object> configMap;

    public ConfigurationParserEvents(String errors) {
        this.errors = errors;
        failed = true;
    }

    /**
     * On this path failed stays false and errors stays null, so check isFailed before reading the
     * map.
     */
    public ConfigurationParserEvents(HashMap<String, Object> configMap) {
        this.configMap = configMap;
    }

    public HashMap<String, Object> getConfigMap() {
        return configMap;
    }

    public String getErrors() {
        return errors;
    }

    public boolean isFailed() {
        return failed;
    }

}
