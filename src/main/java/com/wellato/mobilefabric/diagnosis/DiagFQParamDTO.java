/*
 * Flat record of one captured parameter: the shared attributes plus parameter name, type, value,
 * error code and description, metadata, a creation timestamp and a duration. The full constructor
 * lets the parent apply its null defaults and time validation. It then measures captureTimeMillis
 * from the resulting start and end times, so the duration reflects the times given rather than
 * when the object was built. capturedAt records the moment of construction in both constructors.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * DTO used to capture the parameters in the flattened form consisting of the
 * attributes of {@link DiagAttributes} together with Parameter Name, Parameter
 * Type, Parameter Value, Error Code, Error Description and Metadata
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DiagFQParamDTO extends DiagAttributes {

	/**
	 * Both setters are protected, so only constructors, subclasses and this package can change
	 * these two.
	 */
	private String capturedAt;
	private long captureTimeMillis;

	private String parameterName;
	private String parameterType;

	private String parameterValue;
	/**
	 * Stays 0 unless the full constructor or the setter supplies another value.
	 */
	private int parameterErrorCode = 0;
	private String parameterErrorDescription;

	private String parameterMetadata;

	/**
	 * The parent's defaults give start and end one shared reading; metadata starts as "{}" because
	 * its setter maps null to that text.
	 */
	public DiagFQParamDTO() {
		this.setCapturedAt(DiagUtility.getCurrentUTCDate());
		this.setParameterMetadata(null);
	}

	public DiagFQParamDTO(DiagParameterSource parameterSource, String corrId, String nodeId, String nodeUrl,
			String projectName, String moduleName, String featureName, String startTime, String endTime, int depth,
			int complexity, String parameterName, String parameterType, String parameterValue, int parameterErrorCode,
			String parameterErrorDescription, String parameterMetadata) {

		// Depth and complexity are ints here, so autoboxing always hands the parent non-null
		// values.
		super(parameterSource, corrId, nodeId, nodeUrl, projectName, moduleName, featureName, startTime, endTime, depth,
				complexity);

		this.setCapturedAt(DiagUtility.getCurrentUTCDate());
		// Reads the start and end times the parent constructor has just validated and stored.
		this.setCaptureTimeMillis(this.getTotalTime());

		this.setParameterName(parameterName);
		this.setParameterType(parameterType);

		this.setParameterValue(parameterValue);
		this.setParameterErrorCode(parameterErrorCode);
		this.setParameterErrorDescription(parameterErrorDescription);

		this.setParameterMetadata(parameterMetadata);
	}

	public String getCapturedAt() {
		return capturedAt;
	}

	protected void setCapturedAt(String capturedAt) {
		this.capturedAt = capturedAt;
	}

	public long getCaptureTimeMillis() {
		return captureTimeMillis;
	}

	protected void setCaptureTimeMillis(long captureTimeMillis) {
		this.captureTimeMillis = captureTimeMillis;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}

	public String getParameterValue() {
		return parameterValue;
	}

	public void setParameterValue(String parameterValue) {
		this.parameterValue = parameterValue;
	}

	public int getParameterErrorCode() {
		return parameterErrorCode;
	}

	public void setParameterErrorCode(int parameterErrorCode) {
		this.parameterErrorCode = parameterErrorCode;
	}

	public String getParameterErrorDescription() {
		return parameterErrorDescription;
	}

	public void setParameterErrorDescription(String parameterErrorDescription) {
		this.parameterErrorDescription = parameterErrorDescription;
	}

	public String getParameterMetadata() {
		return parameterMetadata;
	}

	/**
	 * Null becomes the empty JSON object text "{}", so the getter returns that instead of null
	 * after this setter runs.
	 */
	public void setParameterMetadata(String parameterMetadata) {
		this.parameterMetadata = (parameterMetadata == null) ? "{}" : parameterMetadata;
	}

}
