package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This is the root output class holding the outputs of all modules.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagOutputDTO extends DiagAttributes {

    /**
     * This data structure is used for storing the {@link DiagModuleOutputDTO} for every
     * module-name.
     */
    private Map<String, DiagModuleOutputDTO> moduleOutputMap;

    /**
     * It is important to note here that {@link #getModuleOutputMap()} will not be null even if
     * {@link #setModuleOutputMap(Map)} was not called at all.
     */
    public DiagOutputDTO() {
        // DiagUtility.convertEngineOutputToList reads this map without a null check when the
        // output itself is non-null.
        moduleOutputMap = new HashMap<>();
    }

    /**
     * This data structure is used for storing the {@link DiagModuleOutputDTO} for every
     * module-name.
     *
     * @return the moduleOutputMap
     */
    public Map<String, DiagModuleOutputDTO> getModuleOutputMap() {
        // Returns the stored map itself, so module outputs can be added through the returned map.
        return moduleOutputMap;
    }

    /**
     * For {@code null} noop.
     *
     * @param moduleOutputMap
     *            the moduleOutputMap to set
     */
    public void setModuleOutputMap(Map<String, DiagModuleOutputDTO> moduleOutputMap) {
        // A null argument keeps the previous map, so getModuleOutputMap() stays non-null.
        this.moduleOutputMap = (moduleOutputMap == null ? this.moduleOutputMap : moduleOutputMap);
    }

}
