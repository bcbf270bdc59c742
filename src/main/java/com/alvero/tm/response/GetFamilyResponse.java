/*
 * Family members of one watch: besides the common status and msg fields, para holds one Para per
 * member with userid, username, gxname and icon.
 */
package com.alvero.tm.response;

import java.util.List;

/**
 * 手表的家庭成员列表
 */
public class GetFamilyResponse extends Response {
	private List<Para> para;

	public List<Para> getPara() {
		return para;
	}

	public static class Para {
		private String userid;
		private String username;
		private String gxname;// 与宝贝的关系
		private String icon;

		public String getUserid() {
			return userid;
		}

		public String getUsername() {
			return username;
		}

		public String getGxname() {
			return gxname;
		}

		public String getIcon() {
			return icon;
		}
	}
}
