package com.wellato.mobilefabric.diagnosis;

/**
*
* This enumeration represents the type of engine to be created
* <br>
* Every strategy, and a null strategy, currently creates the Basic Engine
* </br>
* 
*/
public enum DiagExecutionStrategy {
	/**
	 * The factory's default branch covers any value other than BASIC.
	 */
	DEFAULT, BASIC, SUPERIMPOSE_DEFAULT_FEATURE_FUNCTIONS, UNION_WITH_DEFAULT_FEATURE_FUNCTIONS
}
