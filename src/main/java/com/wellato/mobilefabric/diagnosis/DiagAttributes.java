/*
 * Holds the attributes every diagnosis object carries: correlation id, project, module and feature
 * names, a free tag, start and end times, node details, depth, complexity, parameter source and an
 * engine reference. The no-argument constructor fills each text field with a default marker and
 * stamps both times with one clock reading. The other constructors run it first and then overwrite
 * through the setters, so a null text argument falls back to the same default. The engine calls
 * startCapture when it creates an output object and endCapture when it finishes, and getTotalTime
 * measures between the two stored strings.
 */
package com.wellato.mobilefabric.diagnosis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class used by {@link IDiagEngine} to capture and store attributes of an
 * {@link IDiagNode}
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class DiagAttributes implements IDiagCorrId, IDiagProjectModuleFeature, IDiagTaggable, IDiagTimeBound,
		IDiagNode, IDiagDepthComplexity {

	// Reference to the Engine object
	private IDiagEngine engine;

	// Source of the parameter, the project by default
	private DiagParameterSource parameterSource;

	/**
	 * Each setter replaces null with the matching default name from DiagConstants.
	 */
	private String projectName;
	private String moduleName;
	private String featureName;

	// The root corr id
	private String corrId;

	/**
	 * Passed along untouched; the engine copies it from the request to each module and feature
	 * output.
	 */
	private Object tag;

	/**
	 * Kept as strings; each setter passes the value through DiagUtility.getValidTime before
	 * storing it, and getTotalTime works from these strings.
	 */
	private String startTime;
	private String endTime;

	private String nodeId;
	private String nodeUrl;
	private String nodeName;
	private String nodeIpAddress;
	private String nodeDomainName;

	/**
	 * Unlike the text fields, these are stored as given, so a null passed through a constructor or
	 * setter replaces the default of 1 with null.
	 */
	private Integer depth;
	private Integer complexity;

	/**
	 * Sets parameter source PROJECT, default names, NA markers, depth and complexity 1, and
	 * assigns one clock reading to both start and end.
	 */
	DiagAttributes() {
		this.parameterSource = DiagParameterSource.PROJECT;
		this.projectName = DiagConstants.DEFAULT_PROJECT_NAME;
		this.moduleName = DiagConstants.DEFAULT_MODULE_NAME;
		this.featureName = DiagConstants.DEFAULT_FEATURE_NAME;
		this.corrId = DiagConstants.NA;
		this.startTime = this.endTime = DiagUtility.getCurrentUTCDate();
		this.nodeId = DiagConstants.NA;
		this.nodeUrl = DiagConstants.NA;
		this.nodeName = DiagConstants.NA;
		this.nodeIpAddress = DiagConstants.NA;
		this.nodeDomainName = DiagConstants.NA;
		this.depth = DiagConstants.DEFAULT_DEPTH;
		this.complexity = DiagConstants.DEFAULT_COMPLEXITY;
	}

	/**
	 * Behaves like the ten-argument form, then overrides the parameter source; a null source is
	 * kept as null because its setter has no default.
	 */
	DiagAttributes(DiagParameterSource parameterSource, String corrId, String nodeId, String nodeUrl,
			String projectName, String moduleName, String featureName, String startTime, String endTime,
			Integer depth, Integer complexity) {
		this(corrId, nodeId, nodeUrl, projectName, moduleName, featureName, startTime, endTime, depth,
				complexity);
		this.setParameterSource(parameterSource);
	}

	/**
	 * Runs the defaults first, so node name, IP address, domain name and tag keep their defaults;
	 * each argument then goes through its setter's null rule.
	 */
	DiagAttributes(String corrId, String nodeId, String nodeUrl, String projectName, String moduleName,
			String featureName, String startTime, String endTime, Integer depth, Integer complexity) {
		this();
		this.setCorrId(corrId);
		this.setNodeId(nodeId);
		this.setNodeUrl(nodeUrl);
		this.setProjectName(projectName);
		this.setModuleName(moduleName);
		this.setFeatureName(featureName);
		this.setStartTime(startTime);
		this.setEndTime(endTime);
		this.setDepth(depth);
		this.setComplexity(complexity);
	}

	/**
	 * Overwrites the start time with the current UTC reading; endCapture does the same for the end
	 * time, and getTotalTime reports the span between them.
	 */
	@Override
	public void startCapture() {
		this.setStartTime(DiagUtility.getCurrentUTCDate());
	}

	@Override
	public void endCapture() {
		this.setEndTime(DiagUtility.getCurrentUTCDate());
	}

	@Override
	public long getTotalTime() {
		return DiagUtility.getTimeDifferenceInMillis(this.startTime, this.endTime);
	}

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Null becomes NA, so getCorrId returns NA rather than null after a null is set.
	 */
	@Override
	public void setCorrId(String corrId) {
		this.corrId = (corrId == null) ? DiagConstants.NA : corrId;
	}

	@Override
	public String getCorrId() {
		return corrId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = DiagUtility.getValidTime(startTime);
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = DiagUtility.getValidTime(endTime);
	}

	@Override
	public void setProjectName(String projectName) {
		this.projectName = (projectName == null) ? DiagConstants.DEFAULT_PROJECT_NAME : projectName;
	}

	@Override
	public String getProjectName() {
		return this.projectName;
	}

	@Override
	public void setModuleName(String moduleName) {
		this.moduleName = (moduleName == null) ? DiagConstants.DEFAULT_MODULE_NAME : moduleName;
	}

	@Override
	public String getModuleName() {
		return this.moduleName;
	}

	@Override
	public void setFeatureName(String featureName) {
		this.featureName = (featureName == null) ? DiagConstants.DEFAULT_FEATURE_NAME : featureName;
	}

	@Override
	public String getFeatureName() {
		return this.featureName;
	}

	@Override
	public String getNodeId() {
		return this.nodeId;
	}

	@Override
	public void setNodeId(String nodeId) {
		this.nodeId = (nodeId == null) ? DiagConstants.NA : nodeId;
	}

	@Override
	public String getNodeUrl() {
		return this.nodeUrl;
	}

	@Override
	public void setNodeUrl(String nodeUrl) {
		this.nodeUrl = (nodeUrl == null) ? DiagConstants.NA : nodeUrl;
	}

	@Override
	public String getNodeName() {
		return this.nodeName;
	}

	@Override
	public void setNodeName(String nodeName) {
		this.nodeName = (nodeName == null) ? DiagConstants.NA : nodeName;
	}

	@Override
	public String getNodeIpAddress() {
		return this.nodeIpAddress;
	}

	@Override
	public void setNodeIpAddress(String nodeIpAddress) {
		this.nodeIpAddress = (nodeIpAddress == null) ? DiagConstants.NA : nodeIpAddress;
	}

	@Override
	public String getNodeDomainName() {
		return this.nodeDomainName;
	}

	@Override
	public void setNodeDomainName(String nodeDomainName) {
		this.nodeDomainName = (nodeDomainName == null) ? DiagConstants.NA : nodeDomainName;
	}

	@Override
	public Integer getDepth() {
		return this.depth;
	}

	@Override
	public void setDepth(Integer depth) {
		this.depth = depth;
	}

	@Override
	public Integer getComplexity() {
		return this.complexity;
	}

	@Override
	public void setComplexity(Integer complexity) {
		this.complexity = complexity;
	}

	public IDiagEngine getEngine() {
		return engine;
	}

	/**
	 * No constructor sets this; the basic engine sets it on each feature input just before the
	 * feature function runs.
	 */
	public void setEngine(IDiagEngine engine) {
		this.engine = engine;
	}

	public DiagParameterSource getParameterSource() {
		return parameterSource;
	}

	public void setParameterSource(DiagParameterSource parameterSource) {
		this.parameterSource = parameterSource;
	}

}
