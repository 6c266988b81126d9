/*
 * Stand-in for the AsiaInfo common data library, which no registry serves: a string-keyed map
 * with typed reads, only the members this project calls.
 */
package com.ailk.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {

	/** The value as text, null when absent. */
	String getString(String name);

	/** The value as an int, 0 when absent. */
	int getInt(String name);

	/** The value as a double, 0 when absent. */
	double getDouble(String name);

	/** The nested map under the name, null when absent. */
	IData getData(String name);

}
