package com.wellato.mobilefabric.diagnosis;

/**
 * An object that belongs to a project, module and feature.
 */
public interface IDiagProjectModuleFeature {

	public void setProjectName(String projectName);

	public String getProjectName();

	public void setModuleName(String moduleName);

	public String getModuleName();

	public void setFeatureName(String featureName);

	public String getFeatureName();
}
