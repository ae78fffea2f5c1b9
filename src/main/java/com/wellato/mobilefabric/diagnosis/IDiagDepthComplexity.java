package com.wellato.mobilefabric.diagnosis;

/**
 * An object with a diagnosis depth and complexity.
 */
public interface IDiagDepthComplexity {

	public Integer getDepth();

	public void setDepth(Integer depth);

	public Integer getComplexity();

	public void setComplexity(Integer complexity);
}
