/*
 * Carries a parsed Metadata object on success, or an error text with failed set to true. The
 * constructor chosen decides which of the two is filled.
 */
package io.fenvarix.sdk.events.ParserEvents;

import io.fenvarix.sdk.models.Metadata;

public class MetaDataParserEvents {

    private Metadata metaData;
    private String error;
    private boolean failed = false;

    public MetaDataParserEvents(Metadata metaData) {
        this.metaData = metaData;
    }

    public MetaDataParserEvents(String error) {
        this.error = error;
        this.failed = true;
    }

    public Metadata getMetaData() {
        return metaData;
    }

    public String getError() {
        return error;
    }

    public boolean isFailed() {
        return failed;
    }
}
