package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class defines the output object format for a single module.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagModuleOutputDTO extends DiagAttributes {

    /**
     * This data structure is used for storing the {@link DiagFeatureOutputDTO} for every
     * feature-name.
     * 
     */
    private Map<String, DiagFeatureOutputDTO> featureMap;

    /**
     * It is important to note here that {@link #getFeatureMap()} will not be null even if
     * {@link #setFeatureMap(Map)} was not called at all.
     */
    public DiagModuleOutputDTO() {
        // DiagUtility.convertEngineOutputToList calls getFeatureMap() on every module output
        // without a null check and relies on this.
        featureMap = new HashMap<>();
    }

    /**
     * This data structure is used for storing the {@link DiagFeatureOutputDTO} for every
     * feature-name.
     * 
     * @return the featureMap
     */
    public Map<String, DiagFeatureOutputDTO> getFeatureMap() {
        // Returns the stored map itself, so features can be added through the returned map.
        return featureMap;
    }

    /**
     * If the argument is null then this field will not be affected.
     *
     * @param featureMap
     *            the featureMap to set
     */
    public void setFeatureMap(Map<String, DiagFeatureOutputDTO> featureMap) {
        // A null argument keeps the previous map, so the never-null rule from the constructor
        // still holds.
        this.featureMap = (featureMap == null ? this.featureMap : featureMap);
    }

}
