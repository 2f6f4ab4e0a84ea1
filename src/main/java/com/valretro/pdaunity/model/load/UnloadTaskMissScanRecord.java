/*
 * Holds one list of sub-waybill numbers; the field stays null until the setter stores a caller's
 * list reference.
 */
package com.valretro.pdaunity.model.load;

import java.util.List;

public class UnloadTaskMissScanRecord {

	private List<String> subWaybillNoList;

	public List<String> getSubWaybillNoList() {
		return subWaybillNoList;
	}

	public void setSubWaybillNoList(List<String> subWaybillNoList) {
		this.subWaybillNoList = subWaybillNoList;
	}
}
