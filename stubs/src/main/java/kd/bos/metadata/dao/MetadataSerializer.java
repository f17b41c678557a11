/*
 * Stand-in of the host platform (not part of the product): renders design metadata as XML with
 * Jackson's XML module. Every field of the object graph is written (transient ones excepted); an
 * object met a second time is written as the number given to it the first time ("_ref"), so
 * back references (a field's data model, a control's field) end no cycle. Model objects name
 * their class in "_type".
 */
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.XmlNameProcessors;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.form.ControlAp;

/**
 * Renders metadata as XML.
 */
public class MetadataSerializer {

    @JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "_ref")
    private interface Identified {
    }

    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "_type")
    @JsonIdentityInfo(generator = ObjectIdGenerators.IntSequenceGenerator.class, property = "_ref")
    private interface Typed {
    }

    private static final ObjectMapper TREE = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .addMixIn(Object.class, Identified.class)
            .addMixIn(AbstractMetadata.class, Typed.class)
            .addMixIn(ControlAp.class, Typed.class)
            .addMixIn(EntityItem.class, Typed.class)
            .addMixIn(Operation.class, Typed.class);

    private static final XmlMapper XML = new XmlMapper();

    static {
        XML.setXmlNameProcessor(XmlNameProcessors.newReplacementProcessor());
    }

    private final String modelType;

    /** A serializer for documents of this model type. */
    public MetadataSerializer(String modelType) {
        this.modelType = modelType;
    }

    /**
     * The XML of the metadata; with a base document, only the top-level properties that differ
     * from the base's are written.
     *
     * @param flag accepted for the host signature; the rendering is the same either way
     */
    public String buildDiffXml(AbstractMetadata meta, AbstractMetadata base, boolean flag) {
        try {
            ObjectNode tree = TREE.valueToTree(meta);
            if (base != null) {
                JsonNode baseTree = TREE.valueToTree(base);
                List<String> same = new ArrayList<>();
                for (Map.Entry<String, JsonNode> e : tree.properties()) {
                    if (!e.getKey().startsWith("_") && e.getValue().equals(baseTree.get(e.getKey()))) {
                        same.add(e.getKey());
                    }
                }
                tree.remove(same);
            }
            if (modelType != null && (tree.path("modelType").isMissingNode() || tree.path("modelType").isNull())) {
                tree.put("modelType", modelType);
            }
            return XML.writer().withRootName(meta.getClass().getSimpleName()).writeValueAsString(tree);
        } catch (Exception e) {
            throw new IllegalStateException("metadata cannot be rendered as XML: " + e.getMessage(), e);
        }
    }
}
