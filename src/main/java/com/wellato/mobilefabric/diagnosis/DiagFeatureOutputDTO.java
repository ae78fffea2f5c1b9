package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class defines the output object format for a single feature.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagFeatureOutputDTO extends DiagAttributes {

    /**
     * This holds the summarized {@link DiagResultCategory} for the feature.
     * 
     * <p>
     * By default this will be set to {@link DiagResultCategory#GOOD}. See, API
     * {@link #calibrateErrors()} for usage details.
     * </p>
     */
    private DiagResultCategory resultCategory = DiagResultCategory.GOOD;
    /**
     * This contains all of the {@link DiagParameterDTO} objects as supplied by the engine.
     * 
     * @see #DiagFeatureOutputDTO()
     */
    private List<DiagParameterDTO> outputParameters;

    /**
     * Creates an output with {@link DiagResultCategory#GOOD} and an empty parameter list.
     */
    public DiagFeatureOutputDTO() {
        // The field initializer also sets GOOD, so a new output always starts as GOOD until
        // calibrateErrors() or setErrorParameters() changes it.
        resultCategory = DiagResultCategory.GOOD;
        // Starting with a list rather than null lets calibrateErrors() and
        // DiagUtility.convertEngineOutputToList stream the list without a null check.
        outputParameters = new ArrayList<>();
    }

    /**
     * Sets the result category to {@link DiagResultCategory#BAD} if any of the output parameters
     * carries a non-zero error code.
     */
    public void calibrateErrors() {
        // This only ever moves the category to BAD and never back to GOOD. Codes [0, 0, 3] give
        // BAD, while [0, 0] or an empty list leave the current category as it is.
        if (outputParameters.stream().anyMatch(p -> p.getParameterError().getParameterErrorCode() != 0)) {
            setResultCategory(DiagResultCategory.BAD);
        }
    }

    /**
     * @return the resultCategory
     */
    public DiagResultCategory getResultCategory() {
        return resultCategory;
    }

    /**
     * @param resultCategory
     *            the resultCategory to set
     */
    public void setResultCategory(DiagResultCategory resultCategory) {
        this.resultCategory = resultCategory;
    }

    /**
     * @return the outputParameters
     */
    public List<DiagParameterDTO> getOutputParameters() {
        return outputParameters;
    }

    /**
     * If the supplied argument is null then an empty list is set.
     *
     * @param outputParameters
     *            the outputParameters to set
     */
    public void setOutputParameters(List<DiagParameterDTO> outputParameters) {
        // Keeps the invariant that outputParameters is never null after construction.
        this.outputParameters = (outputParameters == null ? new ArrayList<>() : outputParameters);
    }

    /**
     * This method sets the returned error parameters and marks the result as
     * {@link DiagResultCategory#BAD}.
     * 
     * @param errorParameters
     */
    public void setErrorParameters(List<DiagParameterDTO> errorParameters) {
        // The list is stored first. The category then becomes BAD even when the argument is null
        // or empty.
        setOutputParameters(errorParameters);
        resultCategory = DiagResultCategory.BAD;
    }

}
