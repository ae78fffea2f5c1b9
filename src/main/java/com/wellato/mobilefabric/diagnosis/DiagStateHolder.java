package com.wellato.mobilefabric.diagnosis;

import java.util.HashMap;

/**
 * The state of a module or a feature, kept by the engine between runs: named values that the
 * feature functions and supplier hooks read and write.
 */
public class DiagStateHolder extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

}
