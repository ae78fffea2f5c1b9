package com.wellato.mobilefabric.diagnosis;

/**
 * A function that diagnoses one feature at one depth and complexity. Supplied by the caller
 * through {@link IDiagFunctionSupplier}.
 */
public interface IDiagFeatureFunction {

	/**
	 * @param input
	 *            the feature input, with its module and feature states set by the engine.
	 * @return the output holding the captured parameters.
	 * @throws DiagException
	 *             carrying the parameter errors when the diagnosis fails.
	 */
	public DiagFeatureOutputDTO execute(DiagFeatureInputDTO input) throws DiagException;
}
