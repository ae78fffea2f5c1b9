package com.wellato.mobilefabric.diagnosis;

/**
 * The summarized result of a feature.
 */
public enum DiagResultCategory {
	GOOD, BAD
}
