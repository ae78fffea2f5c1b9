/*
 * The engine falls back to this supplier when given null. It reports the default project name and
 * one default module, but returns null for both mappings and for every feature function.
 * Registration therefore skips that module, and the function map stays empty. Its four lifecycle
 * hooks do nothing, so no feature code runs.
 */
package com.wellato.mobilefabric.diagnosis;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
*
* A default Function Supplier
* 
*/
public class DiagDefaultFunctionSupplier implements IDiagFunctionSupplier {

	@Override
	public Map<String, Integer> getFeatureDepthMapping(String module) {
		return null;
	}

	@Override
	public List<String> getModulesSupported() {
		return Arrays.asList(DiagConstants.DEFAULT_MODULE_NAME);
	}

	@Override
	public IDiagFeatureFunction getFeatureFunction(String module, String feature, int depth, int complexity) {
		return null;
	}

	@Override
	public String getProjectName() {
		return DiagConstants.DEFAULT_PROJECT_NAME;
	}

	@Override
	public Map<String, Integer> getFeatureComplexityMapping(String module) {
		return null;
	}

	@Override
	public void moduleStart(DiagModuleInputDTO diagModuleInputDTO) {
	}

	@Override
	public void moduleFinish(DiagModuleInputDTO diagModuleInputDTO) {
	}

	@Override
	public void featureStart(DiagFeatureInputDTO diagFeatureInputDTO) {
	}

	@Override
	public void featureFinish(String module, DiagStateHolder moduleState, String feature, DiagStateHolder featureState) {
	}
}
