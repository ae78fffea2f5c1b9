/*
 * Checked exception carrying parameter errors, which the basic engine copies into the feature
 * output when a feature function throws it. The no-argument form starts with a new empty list.
 */
package com.wellato.mobilefabric.diagnosis;

import java.util.ArrayList;
import java.util.List;

/**
 * Diagnosis Exception
 *
 */
public class DiagException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<DiagParameterDTO> parameterErrors;

	public DiagException(List<DiagParameterDTO> parameterErrors) {
		super();
		this.parameterErrors = parameterErrors;
	}

	public DiagException() {
		this(new ArrayList<DiagParameterDTO>());
	}

	public void addParameterError(DiagParameterDTO parameterError) {
		this.parameterErrors.add(parameterError);
	}

	public List<DiagParameterDTO> getParameterErrors() {
		return this.parameterErrors;
	}

}
