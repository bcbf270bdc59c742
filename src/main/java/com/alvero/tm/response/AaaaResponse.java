/*
 * Response holding a list of Type beans in para; null until setPara runs.
 */
package com.alvero.tm.response;

import com.alvero.tm.bean.Type;

import java.util.List;

public class AaaaResponse extends Response {
	
	private List<Type> para;
	public void setPara(List<Type> para) {
		this.para = para;
	}
	
	public List<Type> getPara() {
		return para;
	}

}
