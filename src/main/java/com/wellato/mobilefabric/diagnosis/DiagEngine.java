package com.wellato.mobilefabric.diagnosis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
*
* An abstract implementation of the Engine.
* <br>
* It registers the feature functions of the supplier by module, feature,
* depth and complexity.
* </br>
* <br>
* The engine instance also stores the state of the module and all its features
* </br>
* 
*/
abstract class DiagEngine extends DiagAttributes implements IDiagEngine {

	private IDiagFunctionSupplier funcSupplier;
	/**
	 * Used only when the constructor receives a null supplier.
	 */
	private IDiagFunctionSupplier defaultSupplier = new DiagDefaultFunctionSupplier();

	private List<String> supportedModules;
	private Map<String, IDiagFeatureFunction> moduleFeatureFunctions;

	private Map<String, DiagStateHolder> featureStateMap;
	private Map<String, DiagStateHolder> moduleStateMap;

	/**
	 * Registered keys join module, feature, depth and complexity with an underscore. For example,
	 * module M, feature F, depth 2 and complexity 3 give M_F_2_3. DiagEngineBasic builds lookup
	 * keys the same way, so the two must stay in step.
	 */
	private void registerFunctions() {
		// Translate all the functions from the supplier and store them in the
		// function map
		this.setProjectName(this.funcSupplier.getProjectName());

		this.supportedModules = this.funcSupplier.getModulesSupported();
		for (String module : this.supportedModules) {

			Map<String, Integer> featureDepthMap = this.funcSupplier.getFeatureDepthMapping(module);
			// A module with no depth mapping has none of its features registered.
			if (featureDepthMap == null) {
				continue;
			}
			Set<String> featureSet = featureDepthMap.keySet();
			Iterator<String> featureSetIter = featureSet.iterator();
			while (featureSetIter.hasNext()) {
				// Get the feature and list of functions to be executed.
				String feature = featureSetIter.next();

				Integer depth = DiagUtility.getValidDepth(this.funcSupplier, module, feature);

				Integer complexity = DiagUtility.getValidComplexity(this.funcSupplier, module, feature);

				// Every combination from 1 up to the valid maximum is requested. Depth 2 with
				// complexity 3 gives six calls. A null function is not stored, so gaps are
				// allowed.
				for (int d = DiagConstants.DEFAULT_DEPTH; d <= depth; d++) {
					for (int c = DiagConstants.DEFAULT_COMPLEXITY; c <= complexity; c++) {

						IDiagFeatureFunction func = this.funcSupplier.getFeatureFunction(module, feature, d, c);
						if (func != null) {
							String moduleFeatureDepthComplexityKey = DiagUtility.joinBy(DiagConstants.UNDER_SCORE,
									module, feature, "" + d, "" + c);
							moduleFeatureFunctions.put(moduleFeatureDepthComplexityKey, func);
						}
					}
				}
			}
		}
	}

	protected DiagEngine(IDiagFunctionSupplier funcSupplier) {
		this.funcSupplier = (funcSupplier == null) ? this.defaultSupplier : funcSupplier;

		this.featureStateMap = new HashMap<>();
		this.moduleStateMap = new HashMap<>();
		this.moduleFeatureFunctions = new HashMap<>();

		// A null module list ends construction early. The module list then stays null, and the
		// function map stays empty.
		if (this.funcSupplier.getModulesSupported() == null) {
			return;
		}

		this.registerFunctions();
	}

	@Override
	public void validateBasicAuth(String authorizationHeader) throws Exception {
		DiagUtility.validateBasicAuth(authorizationHeader);
	}

	public IDiagFunctionSupplier getFuncSupplier() {
		return funcSupplier;
	}

	public List<String> getSupportedModules() {
		return this.supportedModules;
	}

	public Map<String, IDiagFeatureFunction> getModuleFeatureDepthFunctions() {
		return this.moduleFeatureFunctions;
	}

	/**
	 * This function is used to prepare the output object by the concrete
	 * implementation of the engine.
	 * 
	 * @param input
	 *            The input to the engine
	 * @return the prepared output object
	 */
	protected DiagOutputDTO prepareOutputObject(DiagInputDTO input) {
		// The request's capture starts here. Null node fields from the input become NA. The
		// project name comes from the engine, not the input.
		DiagOutputDTO output = new DiagOutputDTO();
		output.startCapture();
		output.setNodeId(input.getNodeId());
		output.setNodeUrl(input.getNodeUrl());
		output.setNodeIpAddress(input.getNodeIpAddress());
		output.setNodeName(input.getNodeName());
		output.setProjectName(getProjectName());
		output.setCorrId(input.getCorrId());
		return output;
	}

	/**
	 * A module output inherits corr id, tag and project from its parent output.
	 */
	protected DiagModuleOutputDTO prepareModuleObject(DiagAttributes output, String moduleName) {
		DiagModuleOutputDTO moduleOutput = new DiagModuleOutputDTO();
		moduleOutput.startCapture();
		moduleOutput.setCorrId(output.getCorrId());
		moduleOutput.setTag(output.getTag());
		moduleOutput.setProjectName(output.getProjectName());
		moduleOutput.setModuleName(moduleName);
		return moduleOutput;
	}

	protected DiagFeatureOutputDTO prepareFeatureObject(DiagAttributes moduleOutput, String featureName) {
		DiagFeatureOutputDTO featureOutput = new DiagFeatureOutputDTO();
		featureOutput.startCapture();
		this.completeFeatureObject(moduleOutput, featureOutput, featureName);
		return featureOutput;
	}

	/**
	 * This is kept apart from prepareFeatureObject so that a DTO returned by a feature function
	 * can be given the same attributes without restarting its capture.
	 */
	protected void completeFeatureObject(DiagAttributes moduleOutput, DiagFeatureOutputDTO featureOutput,
			String featureName) {
		featureOutput.setCorrId(moduleOutput.getCorrId());
		featureOutput.setTag(moduleOutput.getTag());
		featureOutput.setProjectName(moduleOutput.getProjectName());
		featureOutput.setModuleName(moduleOutput.getModuleName());
		featureOutput.setFeatureName(featureName);
	}

	/**
	 * Executes the engine
	 * 
	 * @param input
	 *            The input for the engine
	 * @return The output of the engine
	 */
	@Override
	public DiagOutputDTO execute(DiagInputDTO input) {
		// The base engine returns null. Concrete engines override this.
		return null;
	}

	@Override
	public void storeFeatureState(String module, String feature, DiagStateHolder state) {
		String fqKey = DiagUtility.joinBy(DiagConstants.UNDER_SCORE, module, feature);
		this.featureStateMap.put(fqKey, state);
	}

	/**
	 * A holder is created and stored only when the key is absent. A null stored through
	 * storeFeatureState is returned as null.
	 */
	@Override
	public DiagStateHolder getFeatureState(String module, String feature) {
		String fqKey = DiagUtility.joinBy(DiagConstants.UNDER_SCORE, module, feature);
		if (!this.featureStateMap.containsKey(fqKey)) {
			this.featureStateMap.put(fqKey, new DiagStateHolder());
		}
		return this.featureStateMap.get(fqKey);
	}

	@Override
	public void storeModuleState(String module, DiagStateHolder state) {
		String fqKey = DiagUtility.joinBy(DiagConstants.UNDER_SCORE, module);
		this.moduleStateMap.put(fqKey, state);
	}

	@Override
	public DiagStateHolder getModuleState(String module) {
		// This follows the same lazy creation rule as getFeatureState, keyed by the module alone.
		String fqKey = DiagUtility.joinBy(DiagConstants.UNDER_SCORE, module);
		if (!this.moduleStateMap.containsKey(fqKey)) {
			this.moduleStateMap.put(fqKey, new DiagStateHolder());
		}
		return this.moduleStateMap.get(fqKey);
	}

}
