package com.nortetor.ip360.modle;

import java.util.ArrayList;
import java.util.List;

import com.nortetor.ip360.bean.CloudEviItemBean;

/** A page of web evidence records, parsed from the whole answer. */
public class WebEvidenceModle {
	private List<CloudEviItemBean> datas = new ArrayList<>();

	public List<CloudEviItemBean> getDatas() {
		return datas;
	}

	public void setDatas(List<CloudEviItemBean> datas) {
		this.datas = datas == null ? new ArrayList<CloudEviItemBean>() : datas;
	}
}
