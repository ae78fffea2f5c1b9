package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class defines the root input object format for the diagnosis engine.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagInputDTO extends DiagAttributes {

    /**
     * This data structure is used for storing the {@link DiagModuleInputDTO} for every
     * module-name.
     * 
     * @see #setModuleInputMap(Map)
     */
    private Map<String, DiagModuleInputDTO> moduleInputMap;

    /**
     * Every new input starts with an empty module map, so a null JSON string in
     * DiagUtility.getDiagInputFromJsonString still yields a usable object.
     */
    public DiagInputDTO() {
        moduleInputMap = new HashMap<>();
    }

    /**
     * This data structure is used for storing the {@link DiagModuleInputDTO} for every
     * module-name.
     *
     * @return the moduleInputMap
     */
    public Map<String, DiagModuleInputDTO> getModuleInputMap() {
        // Returns the stored map itself, so changes made through it are visible to this object.
        return moduleInputMap;
    }

    /**
     * @param moduleInputMap
     *            the moduleInputMap to set
     */
    public void setModuleInputMap(Map<String, DiagModuleInputDTO> moduleInputMap) {
        // Unlike DiagOutputDTO, a null argument is stored, so getModuleInputMap() may return null
        // afterwards.
        this.moduleInputMap = moduleInputMap;
    }

}
