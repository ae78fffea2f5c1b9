package com.wellato.mobilefabric.diagnosis;

/**
 * The source of a diagnosis parameter.
 */
public enum DiagParameterSource {
	PROJECT
}
