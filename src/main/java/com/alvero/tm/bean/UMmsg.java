/*
 * Write-only holder: every field has a setter and none has a getter, so the values are only read
 * back by serializing the object.
 */
package com.alvero.tm.bean;

/**
 * 离线消息转成的推送消息, 序列化后与友盟推送的消息格式相同: body{text}, extra{cmdid,type,imei,agree,tuid,uwid}
 */
public class UMmsg {
	private Body body;
	private Extra extra;

	public void setBody(Body body) {
		this.body = body;
	}

	public void setExtra(Extra extra) {
		this.extra = extra;
	}

	/**
	 * Body and Extra are inner, non-static classes, so each instance needs an enclosing UMmsg.
	 * Create them with msg.new Body() and msg.new Extra().
	 */
	public class Body {
		private String text;

		public void setText(String text) {
			this.text = text;
		}
	}

	public class Extra {
		private String cmdid;
		private String type;
		private String imei;
		private String agree;
		private String tuid;
		private String uwid;

		public void setCmdid(String cmdid) {
			this.cmdid = cmdid;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public void setAgree(String agree) {
			this.agree = agree;
		}

		public void setTuid(String tuid) {
			this.tuid = tuid;
		}

		public void setUwid(String uwid) {
			this.uwid = uwid;
		}
	}
}
