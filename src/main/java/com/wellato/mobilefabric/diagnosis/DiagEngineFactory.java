/*
 * Returns a basic engine for every strategy, null included; the engine itself substitutes the
 * default supplier for a null one.
 */
package com.wellato.mobilefabric.diagnosis;

/**
 * Engine Factory for creating the right engine
 *
 */
public final class DiagEngineFactory {

	public static IDiagEngine getEngine(DiagExecutionStrategy strategy, IDiagFunctionSupplier funcSupplier) {

		strategy = (strategy == null) ? DiagExecutionStrategy.BASIC : strategy;

		switch (strategy) {
		case BASIC:
			return new DiagEngineBasic(funcSupplier);
		default:
			return new DiagEngineBasic(funcSupplier);
		}
	}

	private DiagEngineFactory() {
	}
}
