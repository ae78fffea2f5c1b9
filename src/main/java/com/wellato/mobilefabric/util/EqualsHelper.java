package com.wellato.mobilefabric.util;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public final class EqualsHelper {

	/**
	 * Returns true or false when identity, null or class already decides equality, and null when
	 * the fields must still be compared.
	 */
	public static Boolean preCheckEquals(Object thisObj, Object thatObj) {
		// If both the objects are same or both are null, return true
		if (thisObj == thatObj)
			return true;

		// If either of the object is null, return false
		if (thisObj == null || thatObj == null)
			return false;

		// If classes are different, return false
		if (thisObj.getClass() != thatObj.getClass())
			return false;

		// Cannot decide here as both the objects are not null and
		// of the same class
		return null;
	}

	/**
	 * Field values alternate between the two objects: (a1, b1, a2, b2). An odd count throws
	 * IllegalArgumentException.
	 */
	public static boolean checkEquals(boolean equalsSuperClass, Object... fieldsOfBothObjects) {
		EqualsBuilder eb = new EqualsBuilder();
		eb.appendSuper(equalsSuperClass);

		if (fieldsOfBothObjects.length % 2 != 0) {
			throw new IllegalArgumentException("fieldsOfBothObjects should be of even length");
		}

		// Adding field ordered respectively of thisObject and thatObject
		for (int i = 0; i < fieldsOfBothObjects.length; i = i + 2) {
			eb.append(fieldsOfBothObjects[i], fieldsOfBothObjects[i + 1]);
		}

		return eb.isEquals();
	}
	
	/**
	 * Field order matters: the same values in another order usually give a different hash.
	 */
	public static int buildHashCode(Object... fields) {
		int initialValue = 17;
		int multiplierValue = 37;
		HashCodeBuilder hcb = new HashCodeBuilder(initialValue, multiplierValue);
		for(Object field : fields) {
			hcb.append(field);
		}
		return hcb.toHashCode();
	}
	
	private EqualsHelper() {
		// Do Nothing
	}
}
