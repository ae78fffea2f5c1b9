package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class defines all the metadata associated with a single parameter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagParameterMetadataDTO extends DiagAttributes {

    /**
     * This field holds all the remaining metadata.
     */
    private Map<String, String> paramMetadata = new HashMap<>();

    /**
     * This field holds all the remaining metadata.
     * 
     * @return the paramMetadata
     */
    public Map<String, String> getParamMetadata() {
        // Returns the stored map itself, so entries can be added through it.
        // DiagUtility.convertEngineOutputToList serializes this map as the metadata string.
        return paramMetadata;
    }

    /**
     * This field holds all the remaining metadata. If {@code null} is supplied then the object will
     * switch to an empty mutable map, i.e., a {@link HashMap}.
     * 
     * @param paramMetadata
     *            the paramMetadata to set
     */
    public void setParamMetadata(Map<String, String> paramMetadata) {
        // Keeps the map non-null so it can always be serialized.
        this.paramMetadata = (paramMetadata == null ? new HashMap<>() : paramMetadata);
    }

}
