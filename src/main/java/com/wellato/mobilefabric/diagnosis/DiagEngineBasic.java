package com.wellato.mobilefabric.diagnosis;

import java.util.Iterator;
import java.util.Set;

/**
*
* A Basic implementation of the Engine.
* <br>
* This implementation iterates over the modules and features of the input and
* executes the registered function for each depth and complexity
* </br>
* <br>
* The engine instance also stores the state of the module and all its features
* </br>
* 
*/
class DiagEngineBasic extends DiagEngine {

	protected DiagEngineBasic(IDiagFunctionSupplier funcSupplier) {
		super(funcSupplier);
	}

	@Override
	public DiagOutputDTO execute(DiagInputDTO input) {
		// If the input is null, an empty input is used
		input = (input == null) ? new DiagInputDTO() : input;

		DiagOutputDTO output = prepareOutputObject(input);

		// Only modules present in the input run. Registered modules missing from the input are
		// skipped.
		Set<String> inputKeys = input.getModuleInputMap().keySet();
		Iterator<String> moduleIter = inputKeys.iterator();
		while (moduleIter.hasNext()) {
			// The module name to be processed
			String moduleName = moduleIter.next();

			// The output for module is prepared
			DiagModuleOutputDTO moduleOutput = prepareModuleObject(output, moduleName);

			// The input for the module is retrieved
			DiagModuleInputDTO moduleInput = input.getModuleInputMap().get(moduleName);
			moduleInput.setDiagInput(input);
			
			// One module state is shared by all of the module's features and is stored back after
			// moduleFinish.
			DiagStateHolder moduleState = getModuleState(moduleName);

			getFuncSupplier().moduleStart(moduleInput);

			// Get all the features to be executed
			Set<String> featureKeys = moduleInput.getFeatureMap().keySet();
			Iterator<String> featureIter = featureKeys.iterator();
			while (featureIter.hasNext()) {
				// Get the feature to be executed.
				String featureName = featureIter.next();

				// The input for the feature is retrieved
				DiagFeatureInputDTO diagFeatureInput = moduleInput.getFeatureMap().get(featureName);

				// The requested value is resolved by DiagUtility against the supplier's mapping
				// before it bounds the loop.
				Integer depth = DiagUtility.getValidDepth(diagFeatureInput.getDepth(), getFuncSupplier(), moduleName,
						featureName);

				Integer complexity = DiagUtility.getValidComplexity(diagFeatureInput.getComplexity(), getFuncSupplier(),
						moduleName, featureName);

				// The output for feature is prepared
				DiagFeatureOutputDTO featureOutput = prepareFeatureObject(moduleOutput, featureName);

				// Every depth and complexity pair is tried. Pairs without a registered function
				// are skipped silently.
				for (int d = DiagConstants.DEFAULT_DEPTH; d <= depth; d++) {
					for (int c = DiagConstants.DEFAULT_COMPLEXITY; c <= complexity; c++) {

						String moduleFeatureDepthComplexityKey = DiagUtility.joinBy(DiagConstants.UNDER_SCORE,
								moduleName, featureName, "" + d, "" + c);

						if (getModuleFeatureDepthFunctions().containsKey(moduleFeatureDepthComplexityKey)) {
							// The function of the feature is retrieved
							IDiagFeatureFunction func = getModuleFeatureDepthFunctions()
									.get(moduleFeatureDepthComplexityKey);

							// A fresh DTO per pair receives the errors of a thrown DiagException.
							// A normal return replaces it.
							DiagFeatureOutputDTO featureOutputTemp = prepareFeatureObject(moduleOutput,
									featureName);

							DiagStateHolder featureState = getFeatureState(moduleName, featureName);

							diagFeatureInput.setDiagInput(input);
							diagFeatureInput.setModuleName(moduleName);
							diagFeatureInput.setModuleState(moduleState);
							diagFeatureInput.setFeatureName(featureName);
							diagFeatureInput.setFeatureState(featureState);
							diagFeatureInput.setDepth(d);
							diagFeatureInput.setComplexity(c);

							// This hook runs before the tag and engine are set below. On the first
							// pair it sees them unset.
							getFuncSupplier().featureStart(diagFeatureInput);

							try {
								// The tag, engine and states are set on the
								// feature input before the function runs
								diagFeatureInput.setTag(input.getTag());
								diagFeatureInput.setEngine(this);
								diagFeatureInput.setFeatureState(featureState);
								diagFeatureInput.setModuleState(moduleState);

								// Only DiagException is caught. Any other exception leaves execute
								// with the outputs unfinished.
								featureOutputTemp = func.execute(diagFeatureInput);

							} catch (DiagException e) {
								// The parameter errors are copied into the
								// result
								featureOutputTemp.setErrorParameters(e.getParameterErrors());
							}

							// This runs after the catch, so both the returned and the
							// error-holding outputs are calibrated.
							featureOutputTemp.calibrateErrors();

							// The lambda needs effectively final copies of the loop variables.
							final int dTemp = d;
							final int cTemp = c;

							

							featureOutputTemp.getOutputParameters().forEach(p -> {
								// Set the depth and complexity at the
								// parameter level for final output
								
								p.setDepth(dTemp);
								p.setComplexity(cTemp);
							});

							// The final output DTO is prepared by completing it
							// with all the attributes in the feature DTO
							completeFeatureObject(moduleOutput, featureOutputTemp, featureName);

							// Parameters from every pair accumulate in the one feature output.
							featureOutput.getOutputParameters().addAll(featureOutputTemp.getOutputParameters());
							// The feature is BAD when any of its pairs came out BAD.
							if (featureOutputTemp.getResultCategory() == DiagResultCategory.BAD) {
								featureOutput.setResultCategory(DiagResultCategory.BAD);
							}

							// The state is re-read so that a holder replaced on the input by the
							// function is the one stored.
							featureState = diagFeatureInput.getFeatureState();

							getFuncSupplier().featureFinish(moduleName, moduleState, featureName, featureState);

							this.storeFeatureState(moduleName, featureName, featureState);
						}

						// The output for feature is prepared
						featureOutput.endCapture();
						// This runs for every pair, including pairs with no function. A feature
						// therefore appears even with no parameters, and its end time is that of
						// the last pair.
						moduleOutput.getFeatureMap().put(featureName, featureOutput);

					}
				}
			}

			// The output for the module is prepared
			moduleOutput.endCapture();
			output.getModuleOutputMap().put(moduleName, moduleOutput);

			getFuncSupplier().moduleFinish(moduleInput);

			// The state is stored after moduleFinish, so changes made by that hook are kept.
			this.storeModuleState(moduleName, moduleState);
		}

		// The output for request is prepared
		output.endCapture();

		return output;
	}

}
