package com.wellato.mobilefabric.diagnosis;

/**
 * The object-type of a parameter value.
 */
public enum DiagParameterType {
	BOOLEAN, INTEGER, LONG, DOUBLE, STRING
}
