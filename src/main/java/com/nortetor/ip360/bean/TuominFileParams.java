package com.nortetor.ip360.bean;

import com.nortetor.ip360.kotlin.entity.TuominFileEntity;

import java.util.List;

/** A de-identification submission: the rights name, the remark and the files (sent as JSON). */
public class TuominFileParams {
	private final String rightName;
	private final String remark;
	private final List<TuominFileEntity> files;

	public TuominFileParams(String rightName, String remark, List<TuominFileEntity> files) {
		this.rightName = rightName;
		this.remark = remark;
		this.files = files;
	}

	public String getRightName() {
		return rightName;
	}

	public String getRemark() {
		return remark;
	}

	public List<TuominFileEntity> getFiles() {
		return files;
	}
}
