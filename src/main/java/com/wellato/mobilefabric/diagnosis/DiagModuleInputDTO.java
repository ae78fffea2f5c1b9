package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class defines the input object format for a single module.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagModuleInputDTO extends DiagAttributes {

    /**
     * featureMap is declared below without an initializer, so nothing overwrites this assignment
     * and a new module input always has an empty, non-null map.
     */
    public DiagModuleInputDTO() {
        featureMap = new HashMap<>();
    }

    /**
     * This data structure is used for storing the {@link DiagFeatureInputDTO} for every
     * feature-name.
     * 
     * @see #setFeatureMap(Map)
     */
    private Map<String, DiagFeatureInputDTO> featureMap;

    /**
     * This field holds a complete diagnosis input object for the module.
     */
    private DiagInputDTO diagInput;

    /**
     * This data structure is used for storing the {@link DiagFeatureInputDTO} for every
     * feature-name.
     * 
     * @return the featureMap
     */
    public Map<String, DiagFeatureInputDTO> getFeatureMap() {
        // Returns the stored map itself, so changes made through it are visible to this object.
        return featureMap;
    }

    /**
     * @param featureMap
     *            the featureMap to set
     */
    public void setFeatureMap(Map<String, DiagFeatureInputDTO> featureMap) {
        // A null argument is stored as is, so getFeatureMap() may return null afterwards.
        this.featureMap = featureMap;
    }

    /**
     * This field holds a complete diagnosis input object for the module.
     *
     * @return the diagInput
     */
    public DiagInputDTO getDiagInput() {
        // Null unless set, and then omitted from JSON by NON_NULL on the class.
        return diagInput;
    }

    /**
     * @param diagInput
     *            the diagInput to set
     */
    public void setDiagInput(DiagInputDTO diagInput) {
        this.diagInput = diagInput;
    }

}
