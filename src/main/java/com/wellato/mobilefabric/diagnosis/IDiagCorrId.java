package com.wellato.mobilefabric.diagnosis;

/**
 * An object carrying the root correlation id of a diagnosis request.
 */
public interface IDiagCorrId {

	public void setCorrId(String corrId);

	public String getCorrId();
}
