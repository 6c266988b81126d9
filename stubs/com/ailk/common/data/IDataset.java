/*
 * Stand-in for the AsiaInfo common data library, which no registry serves: a list of IData,
 * only the members this project calls.
 */
package com.ailk.common.data;

import java.util.List;

public interface IDataset extends List<Object> {

	/** The map at the index. */
	IData getData(int index);

}
