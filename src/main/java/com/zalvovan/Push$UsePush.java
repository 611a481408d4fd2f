package com.zalvovan;

/**
* 푸시 정보 클래스
*/
public class Push$UsePush {

	private int notificationID;
	private boolean isUse;

	/**
	 * Defaults to ID 0 with isUse true. Push refuses 0 as a local notification ID, because it is
	 * the notice push ID.
	 */
	public Push$UsePush() {
		notificationID = 0;
		isUse = true;
	}

	public Push$UsePush(int notificationID, boolean isUse) {
		this.notificationID = notificationID;
		this.isUse = isUse;
	}

	public boolean isUse() {
		return isUse;
	}

	public void setUse(boolean isUse) {
		this.isUse = isUse;
	}

	public int getNotificationID() {
		return notificationID;
	}

	public void setNotificationID(int notificationID) {
		this.notificationID = notificationID;
	}

	public String toString() {
		StringBuffer builder = new StringBuffer();
		builder.append("UsePush{")
				.append("notificationID=").append(notificationID)
				.append(", isUse=").append(isUse)
				.append("}");
		return builder.toString();
	}
}
