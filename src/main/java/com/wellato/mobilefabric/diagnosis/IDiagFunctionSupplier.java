package com.wellato.mobilefabric.diagnosis;

import java.util.List;
import java.util.Map;

/**
 * Supplies the engine with the project's modules, features, their depth and complexity mappings,
 * the feature functions, and lifecycle hooks. Implemented by the caller of the library.
 */
public interface IDiagFunctionSupplier {

	/**
	 * @return the highest depth of each feature of the module, or null when the module has none.
	 */
	public Map<String, Integer> getFeatureDepthMapping(String module);

	public List<String> getModulesSupported();

	/**
	 * @return the function for the feature at this depth and complexity, or null when there is
	 *         none.
	 */
	public IDiagFeatureFunction getFeatureFunction(String module, String feature, int depth, int complexity);

	public String getProjectName();

	/**
	 * @return the highest complexity of each feature of the module, or null when the module has
	 *         none.
	 */
	public Map<String, Integer> getFeatureComplexityMapping(String module);

	public void moduleStart(DiagModuleInputDTO diagModuleInputDTO);

	public void moduleFinish(DiagModuleInputDTO diagModuleInputDTO);

	public void featureStart(DiagFeatureInputDTO diagFeatureInputDTO);

	public void featureFinish(String module, DiagStateHolder moduleState, String feature, DiagStateHolder featureState);
}
