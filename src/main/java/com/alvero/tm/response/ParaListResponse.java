/*
 * Watches bound to the account, one WatchListItem per watch in para. isCheck is the only field
 * with a setter, so the selected watch can be changed locally after the list is read.
 */
package com.alvero.tm.response;

import java.util.List;

/**
 * 账户绑定的手表列表
 */
public class ParaListResponse extends Response {
	private List<WatchListItem> para;

	public List<WatchListItem> getPara() {
		return para;
	}

	public static class WatchListItem {
		private String imei;
		private String watchname;
		private String gxname;// 与宝贝的关系
		private String icon;
		private int isCheck;// 1 为当前选中的手表

		public String getImei() {
			return imei;
		}

		public String getWatchname() {
			return watchname;
		}

		public String getGxname() {
			return gxname;
		}

		public String getIcon() {
			return icon;
		}

		public int getIsCheck() {
			return isCheck;
		}

		public void setIsCheck(int isCheck) {
			this.isCheck = isCheck;
		}
	}
}
