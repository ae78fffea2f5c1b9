package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class defines the error format for a single parameter's error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagParameterErrorDTO extends DiagAttributes {

    /**
     * This field stores the parameter error code. {@code 0} means no error.
     * 
     */
    private int parameterErrorCode = 0;
    /**
     * This field stores a description of the parameter error, if any.
     */
    private String parameterErrorDescription;

    /**
     * A call to this constructor is the same as a call to {@code this(0, null)}.
     * 
     * See {@link DiagParameterErrorDTO#DiagParameterErrorDTO(int, String)} for explanation.
     */
    public DiagParameterErrorDTO() {
        // An error code of 0 marks the parameter as error-free for
        // DiagFeatureOutputDTO.calibrateErrors().
        this(0, null);
    }

    /**
     * If there were no errors associated then the {@code parameterErrorCode} MUST be supplied as
     * zero. See, {@link #parameterErrorCode} for details.
     * 
     * @param parameterErrorCode
     * @param parameterErrorDescription
     */
    public DiagParameterErrorDTO(int parameterErrorCode, String parameterErrorDescription) {
        // No range check is made. Any non-zero code, negative ones included, counts as an error in
        // calibrateErrors().
        this.parameterErrorCode = parameterErrorCode;
        this.parameterErrorDescription = parameterErrorDescription;
    }

    /**
     * Default value is zero. See {@link DiagParameterErrorDTO#DiagParameterErrorDTO(int, String)}
     * for details.
     * 
     * @return the parameterErrorCode
     */
    public int getParameterErrorCode() {
        // Non-zero here makes DiagFeatureOutputDTO.calibrateErrors() set the feature result to
        // BAD.
        return parameterErrorCode;
    }

    /**
     * This field stores the parameter error code. {@code 0} means no error.
     * 
     * @param parameterErrorCode
     *            the parameterErrorCode to set
     */
    public void setParameterErrorCode(int parameterErrorCode) {
        // Setting a non-zero code after calibrateErrors() has run does not change a result
        // category that was already computed.
        this.parameterErrorCode = parameterErrorCode;
    }

    /**
     * This field stores a description of the parameter error, if any.
     * 
     * @return the parameterErrorDescription
     */
    public String getParameterErrorDescription() {
        return parameterErrorDescription;
    }

    /**
     * This field stores a description of the parameter error, if any.
     * 
     * @param parameterErrorDescription
     *            the parameterErrorDescription to set
     */
    public void setParameterErrorDescription(String parameterErrorDescription) {
        this.parameterErrorDescription = parameterErrorDescription;
    }

}
