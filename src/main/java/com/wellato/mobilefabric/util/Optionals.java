package com.wellato.mobilefabric.util;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * This class contains utility functions for creation of {@link java.util.Optional Optional} data type
 * 
 *
 */
public final class Optionals {

	private Optionals() {

	}
	
	/**
	 * Returns an {@link java.util.Optional Optional} from argument {@code String value}, 
	 * if {@code value} is not {@code null} and {@code value} string is not empty, 
	 * else returns {@link java.util.Optional#empty() empty Optional}
	 * 
	 * @param value the string value for which we want to create an optional
	 * @return an optional which contains the string value, if argument string is 
	 * 		not {@code null} and not empty, else the string optional will be empty
	 */
	public static Optional<String> ofStringEmpty(String value) {
		// Whitespace is kept: " " gives Optional.of(" "), while null and "" give an empty
		// Optional.
		return Optional.ofNullable(value).filter(StringUtils::isNotEmpty);
	}
	
	/**
	 * Returns an {@link java.util.Optional Optional} from argument {@code String value}, 
	 * if {@code value} is not {@code null} and {@code value} string is not blank, 
	 * else returns {@link java.util.Optional#empty() empty Optional}
	 * 
	 * @param value the string value for each we want to create an optional
	 * @return an optional which contains the string value, if argument string is 
	 * 		not {@code null} and not blank, else the string optional will be empty
	 */
	public static Optional<String> ofStringBlank(String value) {
		// Whitespace-only strings give an empty Optional, for example " \t". A value such as " a "
		// is kept as is, not trimmed.
		return Optional.ofNullable(value).filter(StringUtils::isNotBlank);
	}
	
}
