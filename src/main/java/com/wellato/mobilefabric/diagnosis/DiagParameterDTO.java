package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class defines how to convey any of the collected and/or set parameters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagParameterDTO extends DiagAttributes {

    /**
     * For details see {@link #getCapturedAt()}.
     */
    private String capturedAt;
    /**
     * This field holds the name of the parameter captured by the test program.
     */
    private String parameterName;
    /**
     * This field represents the object-type of the parameter.
     * 
     */
    private DiagParameterType parameterType;
    /**
     * This field contains the parameter value as a string.
     */
    private String parameterValue;
    /**
     * This field stores the error attributes of the parameter.
     */
    private DiagParameterErrorDTO parameterError;
    /**
     * This field contains the parameter's metadata.
     */
    private DiagParameterMetadataDTO parameterMetadata;

    /**
     * Sets the capture time to the current UTC date and creates empty error and metadata objects.
     */
    public DiagParameterDTO() {
        // Every constructor chains to this one, so the capture time is always the moment the
        // object is built, in the DiagUtility UTC format.
        setCapturedAt(DiagUtility.getCurrentUTCDate());
        // The setters are used so that the error and metadata objects are never null from
        // construction on.
        setParameterError(new DiagParameterErrorDTO());
        setParameterMetadata(new DiagParameterMetadataDTO());
    }

    /**
     * Even if either {@code parameterError} or {@code parameterMetadata} is null a non-null value
     * will be set for the attribute.
     * 
     * @param parameterName
     *            the captured parameter's name.
     * @param parameterType
     *            the captured parameter type.
     * @param parameterValue
     *            the captured parameter's value
     * @param parameterError
     *            attributes related to any errors for the parameter.
     * @param parameterMetadata
     *            any remaining data related to the parameter.
     */
    public DiagParameterDTO(String parameterName, DiagParameterType parameterType, String parameterValue,
                            DiagParameterErrorDTO parameterError, DiagParameterMetadataDTO parameterMetadata) {
        // this() must run first. The fields set after it would otherwise be replaced by the empty
        // defaults it creates.
        this();
        this.parameterName = parameterName;
        this.parameterType = parameterType;
        this.parameterValue = parameterValue;
        // Using the setters instead of direct assignment turns null arguments into empty error and
        // metadata objects.
        setParameterError(parameterError);
        setParameterMetadata(parameterMetadata);
    }

    /**
     * Delegates to the five-argument constructor with {@code null} supplied for
     * {@code parameterError} and {@code parameterMetadata}.
     * 
     * @param parameterName
     * @param parameterType
     * @param parameterValue
     */
    public DiagParameterDTO(String parameterName, DiagParameterType parameterType, String parameterValue) {
        // The resulting error code is 0, which calibrateErrors() treats as no error.
        this(parameterName, parameterType, parameterValue, null, null);
    }

    /**
     * Delegates to the five-argument constructor with {@code null} supplied for
     * {@code parameterValue}.
     * 
     * @param parameterName
     * @param parameterType
     * @param parameterError
     * @param parameterMetadata
     */
    public DiagParameterDTO(String parameterName, DiagParameterType parameterType,
                            DiagParameterErrorDTO parameterError, DiagParameterMetadataDTO parameterMetadata) {
        // The value stays null, so the typed getters return their fallback values (false, 0 or
        // 0.0) for this object, whatever its type.
        this(parameterName, parameterType, null, parameterError, parameterMetadata);
    }

    /**
     * Returns the UTC time at which the parameter was captured.
     * 
     * @return the capturedAt
     */
    public String getCapturedAt() {
        return capturedAt;
    }

    /**
     * @param capturedAt
     *            the capturedAt to set
     */
    protected void setCapturedAt(String capturedAt) {
        // Protected, so only subclasses and this package can override the construction-time stamp.
        this.capturedAt = capturedAt;
    }

    /**
     * This field holds the name of the parameter captured by the test program.
     * 
     * @return the parameterName
     */
    public String getParameterName() {
        return parameterName;
    }

    /**
     * @param parameterName
     *            the parameterName to set
     */
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * This field represents the object-type of the parameter.
     * 
     * @return the parameterType
     */
    public DiagParameterType getParameterType() {
        return parameterType;
    }

    /**
     * @param parameterType
     *            the parameterType to set
     */
    public void setParameterType(DiagParameterType parameterType) {
        this.parameterType = parameterType;
    }

    /**
     * This field contains the parameter value as a string.
     * 
     * @return the parameterValue
     */
    public String getParameterValue() {
        return parameterValue;
    }

    /**
     * The typed getters {@link #getValueBool()}, {@link #getValueInt()}, {@link #getValueLong()}
     * and {@link #getValueDouble()} parse this value according to the parameter type.
     * 
     * @param parameterValue
     *            the parameterValue to set
     */
    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }

    /**
     * This field stores the error attributes of the parameter.
     * 
     * @return the parameterError
     */
    public DiagParameterErrorDTO getParameterError() {
        return parameterError;
    }

    /**
     * If {@code null} is supplied then an empty error object is set.
     * 
     * @param parameterError
     *            the parameterError to set
     */
    public void setParameterError(DiagParameterErrorDTO parameterError) {
        // Keeps the error object non-null, which DiagFeatureOutputDTO.calibrateErrors() and
        // DiagUtility.convertEngineOutputToList dereference directly.
        this.parameterError = (parameterError == null ? new DiagParameterErrorDTO() : parameterError);
    }

    /**
     * This field contains the parameter's metadata.
     * 
     * @return the parameterMetadata
     */
    public DiagParameterMetadataDTO getParameterMetadata() {
        return parameterMetadata;
    }

    /**
     * If {@code null} is supplied then an empty metadata object is set.
     * 
     * @param parameterMetadata
     *            the parameterMetadata to set
     */
    public void setParameterMetadata(DiagParameterMetadataDTO parameterMetadata) {
        // Keeps the metadata object non-null, so its map can be serialized without a null check.
        this.parameterMetadata = (parameterMetadata == null ? new DiagParameterMetadataDTO() : parameterMetadata);
    }

    /**
     * This method returns {@code false} if the {@link DiagParameterType} of this object doesn't
     * match.
     * 
     * @return the boolean representation of the string contained in {@link #getParameterValue()}.
     *         The conversion is done w/ {@link Boolean#parseBoolean(String)}
     */
    public boolean getValueBool() {
        // The type must be BOOLEAN. Only "true", in any letter case, gives true, so "TRUE" gives
        // true while "yes", "1" and null give false.
        if (parameterType == DiagParameterType.BOOLEAN) {
            return Boolean.parseBoolean(parameterValue);
        }
        return false;
    }

    /**
     * This method returns {@code 0} if the {@link DiagParameterType} of this object doesn't match
     * or the value cannot be parsed.
     * 
     * @return the {@code int} representation of the string contained in {@link #getParameterValue()}.
     *         The conversion is done using {@link Integer#parseInt(String)}.
     */
    public int getValueInt() {
        if (parameterType == DiagParameterType.INTEGER) {
            try {
                // Integer.parseInt(null) also throws NumberFormatException, so a null value
                // returns 0. "12.5" and "2147483648", which is above Integer.MAX_VALUE, also give
                // 0.
                return Integer.parseInt(parameterValue);
            } catch (NumberFormatException nfe) {
                // A failed parse gives the same 0 as a stored "0", so callers cannot tell the two
                // apart from this result.
                return 0;
            }
        }
        return 0;
    }

    /**
     * This method returns {@code 0} if the {@link DiagParameterType} of this object doesn't match
     * or the value cannot be parsed.
     * 
     * @return the {@code long} representation of the string contained in {@link #getParameterValue()}.
     *         The conversion is done using {@link Long#parseLong(String)}.
     */
    public long getValueLong() {
        if (parameterType == DiagParameterType.LONG) {
            try {
                // Also returns 0 for a null value, a decimal, or anything beyond the long range
                // such as "9223372036854775808".
                return Long.parseLong(parameterValue);
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * This method returns {@code 0.0} if the {@link DiagParameterType} of this object doesn't
     * match or the value cannot be parsed.
     * 
     * @return the {@code double} representation of the string contained in {@link #getParameterValue()}.
     *         The conversion is done using {@link Double#parseDouble(String)}.
     */
    public double getValueDouble() {
        if (parameterType == DiagParameterType.DOUBLE && parameterValue != null) {
            try {
                // Accepts forms such as "1e3", which gives 1000.0, and "NaN".
                return Double.parseDouble(parameterValue);
            } catch (NumberFormatException nfe) {
                return 0;
            }
        }
        return 0;
    }

}
