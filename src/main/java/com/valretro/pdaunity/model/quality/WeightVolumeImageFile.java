/*
 * Pairs one picture URL with its file name as two independent strings; nothing checks that either
 * is set or well formed.
 */
package com.valretro.pdaunity.model.quality;

import java.io.Serializable;

public class WeightVolumeImageFile implements Serializable {

	/**
	 * 图片url
	 */
	private String annexUrl;

	/**
	 * 图片名称
	 */
	private String annexFileName;


	public String getAnnexUrl() {
		return annexUrl;
	}

	public void setAnnexUrl(String annexUrl) {
		this.annexUrl = annexUrl;
	}

	public String getAnnexFileName() {
		return annexFileName;
	}

	public void setAnnexFileName(String annexFileName) {
		this.annexFileName = annexFileName;
	}
}
