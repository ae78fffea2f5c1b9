package com.wellato.mobilefabric.diagnosis;

/**
 * This interface provides the required APIs for the engine.
 */
public interface IDiagEngine extends IDiagProjectModuleFeature {

    /**
     * Validates a Basic authorization header and throws an {@link Exception} if it is invalid.
     * 
     * @param authorizationHeader
     * @throws Exception
     */
    public void validateBasicAuth(String authorizationHeader) throws Exception;

    /**
     * Executes the diagnosis for the given input and returns the collected output.
     * 
     * @param input
     *            the input data populated by the caller.
     * @return the output {@link DiagOutputDTO}.
     */
    public DiagOutputDTO execute(DiagInputDTO input);

    /**
     * This method will store the current module state {@link DiagStateHolder} for
     * future access by the engine.
     * 
     * @param moduleName
     *            the provided module {@code String}.
     * @param moduleState
     *            the module state that has to be stored.
     */
    public void storeModuleState(String moduleName, DiagStateHolder moduleState);

    /**
     * This method returns the module state {@link DiagStateHolder} for the provided module as
     * given while calling {@link #storeModuleState(String, DiagStateHolder)}.
     * 
     * @param moduleName
     *            the provided module {@code String}.
     * @return the stored moduleState.
     */
    public DiagStateHolder getModuleState(String moduleName);

    /**
     * This method will store the current feature state {@link DiagStateHolder} for
     * future access by the engine.
     * 
     * @param moduleName
     *            the provided module {@code String}.
     * @param featureName
     *            the provided feature {@code String}.
     * @param featureState
     *            the feature state that has to be stored.
     */
    public void storeFeatureState(String moduleName, String featureName, DiagStateHolder featureState);

    /**
     * This method returns the feature state {@link DiagStateHolder} for the provided module and
     * feature as given while calling {@link #storeFeatureState(String, String, DiagStateHolder)}.
     * 
     * @param moduleName
     *            the provided module {@code String}.
     * @param featureName
     *            the provided feature {@code String}
     * @return the stored featureState.
     */
    public DiagStateHolder getFeatureState(String moduleName, String featureName);
}
