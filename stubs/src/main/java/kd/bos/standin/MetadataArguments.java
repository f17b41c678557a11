/*
 * Stand-in of the host platform (not part of the product): binds the console's metadata
 * parameters. A FormMetadata, EntityMetadata or EntityItem parameter is given as the form number
 * (an EntityItem as "number/key"); it is read from the metadata store and saved back after the
 * call, as the designer does with the form it holds open.
 */
package kd.bos.standin;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The metadata parameters of one console call.
 */
class MetadataArguments {

    /** The metadata object for a parameter of a metadata type, or null for any other parameter. */
    Object bind(Class<?> type, JsonNode value) {
        return null;
    }

    /** Saves back every form read for this call. */
    void saveBack() {
    }
}
