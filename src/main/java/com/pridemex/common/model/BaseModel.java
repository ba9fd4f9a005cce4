/*
 * Serializable base for server responses, carrying the result and errorMessage strings.
 */
package com.pridemex.common.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
	public String result;
	public String errorMessage;
}
