package com.wellato.mobilefabric.diagnosis;

/**
 * An object carrying a caller-defined tag.
 */
public interface IDiagTaggable {

	public Object getTag();

	public void setTag(Object tag);
}
