package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class defines the input object format for a single feature.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagFeatureInputDTO extends DiagAttributes {

    /*
     * This map holds the named string parameters supplied for the feature.
     */
    private Map<String, String> parameters = new HashMap<>();
    /**
     * This field holds a complete diagnosis input object for the feature.
     */
    private DiagInputDTO diagInput;
    /**
     * This field represents the state of the feature. Please refer {@link DiagStateHolder} for
     * details.
     */
    private DiagStateHolder featureState;
    /**
     * This field represents the state of the module. Please refer {@link DiagStateHolder} for
     * details.
     */
    private DiagStateHolder moduleState;

    /**
     * This setter method expects the data as described in {@link #parameters}.
     *
     * @param parameters
     *            <p>
     *            A {@code Map} containing parameter mapping.
     *            </p>
     */
    public void setParameters(Map<String, String> parameters) {
        // A null argument is stored as is, so getParameters() can return null after this call even
        // though the field starts as an empty map.
        this.parameters = parameters;
    }

    /**
     * This field holds a complete diagnosis input object for the feature.
     *
     * @return the diagInput
     */
    public DiagInputDTO getDiagInput() {
        // Null unless set. NON_NULL on the class leaves a null value out of the JSON output.
        return diagInput;
    }

    /**
     * Sets the complete diagnosis input object for the feature.
     * 
     * @param diagInput
     *            the diagInput to set
     */
    public void setDiagInput(DiagInputDTO diagInput) {
        // Stored by reference. Nothing here ties it to the input tree that holds this feature, so
        // the caller decides what it points to.
        this.diagInput = diagInput;
    }

    /**
     * This field represents the state of the feature. Please refer {@link DiagStateHolder} for
     * details.
     *
     * @return the featureState
     */
    public DiagStateHolder getFeatureState() {
        // Null unless set, and then omitted from JSON by NON_NULL.
        return featureState;
    }

    /**
     * See, {@link #getFeatureState()} for details.
     * 
     * @param featureState
     *            the featureState to set
     */
    public void setFeatureState(DiagStateHolder featureState) {
        this.featureState = featureState;
    }

    /**
     * This field represents the state of the module. Please refer {@link DiagStateHolder} for
     * details.
     * 
     * @return the moduleState
     */
    public DiagStateHolder getModuleState() {
        // Null unless set, and then omitted from JSON by NON_NULL.
        return moduleState;
    }

    /**
     * See, {@link #getModuleState()} for details.
     * 
     * @param moduleState
     *            the moduleState to set
     */
    public void setModuleState(DiagStateHolder moduleState) {
        this.moduleState = moduleState;
    }

    /**
     * This getter method returns the parameter {@link Map} that was set by
     * {@link #setParameters(Map)}.
     *
     * @return the parameters
     */
    public Map<String, String> getParameters() {
        // Returns the stored map itself, so changes made through it are visible to this object.
        return parameters;
    }

}
